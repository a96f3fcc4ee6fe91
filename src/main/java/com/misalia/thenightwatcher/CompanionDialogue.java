/*
 * Picks a canned reply for a chat message by scanning an ordered table of regex keys. The static
 * initializer fills that table: the hand-written entries go in first, then four generated
 * phrasings for each topic word. answer() lowercases and strips the message, returns the first
 * matching entry, and otherwise falls back to a greeting check, a thanks check and a random line.
 * All state is the static table, which is filled once and only read afterwards.
 */
package com.misalia.thenightwatcher;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * Holds only static members; the private constructor below stops anyone from creating an instance.
 */
public final class CompanionDialogue {
    /**
     * The map is a LinkedHashMap so that iteration follows insertion order, and answer() relies on
     * that order to decide which key wins. Pattern does not override equals, so adding the same
     * key text twice makes a second entry instead of replacing the first, and the earlier one
     * keeps winning.
     */
    private static final Map<Pattern, String> ANSWERS = new LinkedHashMap<>();
    /**
     * The last-resort pool for answer(); any message longer than two characters that matches
     * nothing else gets one of these lines at random.
     */
    private static final String[] RANDOM_ANSWERS = {
        "I am listening.",
        "Say that again when the wind is quieter.",
        "I do not know, but I can walk with you while we find out.",
        "That feels important. I will remember it.",
        "I have been thinking about the way the trees move at night.",
        "Maybe. I trust quiet answers more than loud ones.",
        "I am not sure. My thoughts are still loading.",
        "If it helps, I am still here.",
        "That sounds like something we should keep an eye on.",
        "I would answer better with bread in my hand.",
        "The world feels different when you say it like that.",
        "I think we should keep torches nearby.",
        "I can try. I am better with simple orders.",
        "That is strange, but this place is full of strange things.",
        "I am watching the path behind us.",
        "I do not like how quiet it got.",
        "That makes sense to me.",
        "I have no proof, only a bad feeling.",
        "If we survive the night, ask me again.",
        "I am glad you told me.",
        "I will stay close.",
        "The answer is probably somewhere under a tree.",
        "I think the house is safer than the woods.",
        "I am trying to understand.",
        "That is a good question. A dangerous one, maybe.",
        "I would not touch that without a plan.",
        "We should mark this place somehow.",
        "I hear you.",
        "I can carry wood, wear armor, and worry. That is my current skill list.",
        "Maybe the watcher knows. I hope it does not tell us.",
        "I was just thinking the same thing, but quieter.",
        "That sounds like night talking.",
        "Give me a second. I am counting exits.",
        "I feel safer when there is a door between us and outside.",
        "I will not wander far.",
        "If you run, I run.",
        "That is either smart or very unlucky.",
        "I think we should sleep soon.",
        "I am with you.",
        "Let us keep moving."
    };

    static {
        // The core entries must be added before the generated topic entries. Otherwise a topic
        // phrasing could shadow a hand-written answer that starts with the same words.
        addCore();
        // Multi-word topics such as "ancient city" are fine because each key is quoted literally.
        // Each entry must be non-empty because capitalize() reads the first character.
        String[] topics = {
            "night", "watcher", "forest", "trees", "home", "shelter", "diamonds", "wood", "mining",
            "caves", "zombies", "skeletons", "creepers", "spiders", "endermen", "villagers", "iron",
            "gold", "redstone", "coal", "food", "water", "lava", "snow", "desert", "swamp",
            "mountains", "ocean", "nether", "end", "bed", "clock", "communicator", "bait", "window",
            "moon", "sun", "rain", "thunder", "torch", "axe", "sword", "shield", "armor", "friend",
            "fear", "dreams", "music", "silence", "distance", "path", "map", "compass", "base",
            "farm", "animals", "wolf", "cat", "bee", "village", "ruins", "shrine", "portal",
            "obsidian", "amethyst", "copper", "trail", "river", "bridge", "roof", "door", "glass",
            "eyes", "shadow", "sound", "footsteps", "name", "benjamin", "steve", "alex", "pickaxe",
            "boat", "horse", "fish", "bread", "apple", "pumpkin", "mushroom", "flower", "grass",
            "dirt", "stone", "cobblestone", "deepslate", "dripstone", "ancient city", "warden", "sculk",
            "lantern", "campfire"
        };
        // Each topic adds four entries in a fixed order. Because "endermen" comes before "end" in
        // the list, "tell me about endermen" is matched by its own entry and not by the shorter
        // "end" key.
        for (String topic : topics) {
            add("what do you think about " + topic, "I think about " + topic + " carefully. Everything has a sound if you stand still enough.");
            add("do you like " + topic, "I do. " + capitalize(topic) + " feels safer when we understand it.");
            add("are you scared of " + topic, "A little. Being a little scared keeps my feet honest.");
            add("tell me about " + topic, capitalize(topic) + " is worth watching. I notice the small things first.");
        }
    }

    /**
     * Blocks instances; all behaviour is static.
     */
    private CompanionDialogue() {
    }

    /**
     * message must be non-null, since toLowerCase is called on it directly. The method returns
     * null only when nothing matched and the cleaned text is at most two characters long.
     */
    public static String answer(String message) {
        String lowered = message.toLowerCase(Locale.ROOT);
        // Removes the name anywhere in the text and every question mark. For example, "Benjamin,
        // who are you?" becomes ", who are you", and the "who are you" key still finds it because
        // matching uses find() instead of a whole-string match.
        String cleaned = lowered
            .replace("benjamin", "")
            .replace("?", "")
            .trim();
        // The first key found at the start of a word in the message, with or without the name, wins, in insertion order.
        for (Map.Entry<Pattern, String> entry : ANSWERS.entrySet()) {
            // The raw lowered text is also tested so that keys containing the name still work. For
            // example, "tell me about benjamin" would be stripped to "tell me about" in cleaned
            // and can only match through lowered.
            if (entry.getKey().matcher(cleaned).find() || entry.getKey().matcher(lowered).find()) {
                return entry.getValue();
            }
        }
        // Reached only when no key matched, so "hello, who are you" gets the "who are you" answer
        // instead. The trailing space in "hi " keeps words like "hit" or "hills" from counting as
        // greetings.
        if (cleaned.startsWith("hello") || cleaned.startsWith("hi ")) {
            return "Hello. I am here.";
        }
        // This is a substring test, so "thanks" and "thank you" both match.
        if (cleaned.contains("thank")) {
            return "You are welcome.";
        }
        // A message of two characters or fewer, such as "ok", or one that is empty after
        // stripping, such as "?", gets no random filler.
        if (cleaned.length() > 2) {
            // ThreadLocalRandom avoids sharing one Random between threads. nextInt(length) yields
            // an index from 0 to length minus 1.
            return RANDOM_ANSWERS[ThreadLocalRandom.current().nextInt(RANDOM_ANSWERS.length)];
        }
        return null;
    }

    /**
     * Entry order here matters because the first match wins. "you okay" is added before "are you
     * okay", so "are you okay" is answered by the earlier key, since "you" starts a word inside
     * it.
     */
    private static void addCore() {
        add("who are you", "I am Benjamin. I follow, I listen, and I remember the way back.");
        add("how are you", "Still standing. That is usually enough.");
        add("are you real", "Real enough to carry an axe and worry about the dark.");
        add("what is your name", "Benjamin.");
        add("can you help me", "Yes. Ask me plainly and I will try.");
        add("are we safe", "Safer together than apart.");
        add("where are we", "Somewhere that wants us to keep moving.");
        add("what time is it", "Look at the clock. I trust it more than my nerves.");
        add("do you hear that", "Yes. I wish I did not.");
        add("will you protect me", "I will do what I can.");
        add("what can you do", "I can follow, stay, gather wood, wear armor, and try not to panic.");
        add("do you need food", "Yes. I get hungry too.");
        add("are you hungry", "A little. I will tell you when it gets bad.");
        add("come here", "I am coming.");
        add("stay close", "I will stay close.");
        // Both spellings are needed because keys are matched literally; nothing normalizes
        // apostrophes.
        add("dont leave", "I will not leave on purpose.");
        add("don't leave", "I will not leave on purpose.");
        add("good job", "Thank you. I like being useful.");
        add("nice work", "Thank you. I tried to do it properly.");
        add("you okay", "I am okay. A little nervous, but okay.");
        add("are you okay", "I am okay. A little nervous, but okay.");
        add("what did you see", "Shapes between trees. Maybe nothing. Maybe enough.");
        add("did you see that", "Yes. I was hoping you had not.");
        add("i am scared", "Then stand near me. We can be scared in the same direction.");
        add("im scared", "Then stand near me. We can be scared in the same direction.");
        add("i'm scared", "Then stand near me. We can be scared in the same direction.");
        add("this is creepy", "Yes. The dark is doing its job.");
        add("this place is creepy", "Yes. The dark is doing its job.");
        add("what should we do", "Light the area, close the door, and do not stare too long.");
        add("where should we go", "Somewhere with walls, light, and fewer sounds.");
        add("do you trust me", "Yes. More than I trust the forest.");
        add("do you trust the watcher", "No. It watches without blinking.");
        add("do you hate the watcher", "I do not hate it. I just want it far away.");
        add("why are you following me", "Because someone should.");
        add("why are you here", "Because you asked the world for company, and it sent me.");
        add("are you my friend", "Yes. Quietly, but yes.");
        add("best friend", "That is a heavy title. I will carry it carefully.");
        add("tell me a joke", "A creeper walked into a house. Nobody laughed for long.");
        add("say something", "Something. Also, keep a torch ready.");
        add("talk to me", "I am here. The night feels smaller when we talk.");
        // Very short keys like this one match any word that begins with them, so "singing" or
        // "single" also gets this reply.
        add("sing", "No. The watcher might harmonize.");
        add("dance", "Only if survival stops being urgent.");
        add("do you sleep", "I rest with one eye open.");
        add("can you fight", "A little. I prefer not needing to prove it.");
        add("do you have a plan", "Stay alive first. Make better plans second.");
        add("what is your favorite food", "Bread. Simple things are honest.");
        add("what is your favorite block", "Oak logs. They turn into homes.");
        add("what is your favorite color", "Torchlight.");
        add("do you like me", "Yes. You give me reasons to keep walking.");
        add("are you mad", "No. Just focused.");
        add("are you sad", "Sometimes. Mostly when it rains at night.");
        add("are you bored", "No. This world is too dangerous for boredom.");
        add("are you tired", "A little, but I can keep going.");
        add("is it safe outside", "If you have to ask, probably not.");
        add("should we go outside", "Only with armor, food, and a way back.");
        add("should we mine", "Yes, but mark the way home.");
        add("should we build", "Always. A wall is a promise to tomorrow.");
        add("should we sleep", "If the bed is safe, yes.");
        add("watch my back", "Already doing it.");
        add("keep watch", "I will listen for footsteps.");
        add("what is behind me", "Hopefully only me.");
        add("do you hear footsteps", "Maybe. Move slowly.");
        add("is he near", "I do not know. That is the worst part.");
        add("is the watcher near", "I do not know. That is the worst part.");
        add("open the door", "I can use doors when I need to.");
        add("go inside", "At night, I prefer that anyway.");
        add("stay inside", "Good idea.");
    }

    private static void add(String key, String answer) {
        // The \b anchors only the start of the key, so a key must begin at a word boundary but may
        // run into a longer word. Pattern.quote makes apostrophes and any regex metacharacters
        // literal.
        ANSWERS.put(Pattern.compile("\\b" + Pattern.quote(key)), answer);
    }

    private static String capitalize(String value) {
        // Uppercases only the first character with the root locale, so "ancient city" becomes
        // "Ancient city". An empty value would throw from substring.
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }
}
