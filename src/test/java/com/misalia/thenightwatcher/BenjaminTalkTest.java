/*
 * Checks the chat reply path in the world and CompanionDialogue.answer directly. In the world, a
 * greeting gets a reply within 60 ticks, while a short word such as ok gets none within 100. The
 * direct checks fix certain answers and that the first matching key wins when a line matches
 * several. They also check that unmatched text still gets some answer, while ok and benjamin? get
 * null.
 */
package com.misalia.thenightwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BenjaminTalkTest extends HostTest {
    @Test
    void benjaminAnswersChatAfterADelayAndIgnoresShortNoise() {
        List<String> out = run("hi there");
        out.addAll(tick(60));
        assertTrue(out.contains("Benjamin: Hello. I am here."));
        out = run("ok");
        out.addAll(tick(100));
        assertTrue(out.stream().noneMatch(line -> line.startsWith("Benjamin:")));
    }

    @Test
    void dialogueRules() {
        assertEquals("I am Benjamin. I follow, I listen, and I remember the way back.", CompanionDialogue.answer("Who are you?"));
        assertEquals("A creeper walked into a house. Nobody laughed for long.", CompanionDialogue.answer("Benjamin, tell me a joke"));
        assertEquals("I think about caves carefully. Everything has a sound if you stand still enough.",
                CompanionDialogue.answer("what do you think about caves"));
        // The line matches both a food key and a hunger key; the expected answer comes from
        // whichever key is checked first.
        assertEquals("Yes. I get hungry too.", CompanionDialogue.answer("do you need food, are you hungry"), "first key in order wins");
        assertEquals("You are welcome.", CompanionDialogue.answer("thank you"));
        // Unmatched text returns a fallback answer, unlike the noise cases below, which return
        // null.
        assertNotNull(CompanionDialogue.answer("xyz"));
        assertNull(CompanionDialogue.answer("ok"));
        assertNull(CompanionDialogue.answer("benjamin?"));
    }
}
