/*
 * Puts a one-page story book into a container near a given position, or into a newly placed chest
 * when that fails. Each public ensure method picks English or Russian text from the player's
 * language. It then passes the book, a title matcher and a search box to
 * insertIntoNearbyContainer, which scans block entities, picks one container and lets
 * upsertLoreBook write the book into it. Books are recognised only by item type and title string,
 * so the create methods and the is methods must keep producing and testing the same titles. Every
 * successful write clears the other lore books in the chosen container, so repeated calls refresh
 * one copy instead of piling them up.
 */
package beldavel;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3499;
import net.minecraft.class_9262;
import net.minecraft.class_9301;
import net.minecraft.class_9334;

public final class BeldavelLore {
    /**
     * Blocks instantiation; every member is static.
     */
    private BeldavelLore() {
    }

    /**
     * Convenience overload with no player, so the language comes from whatever
     * BeldavelPlayerLanguage.resolve returns for null.
     */
    public static void ensureLoreLoot(class_3218 world, class_2338 origin) {
        ensureLoreLoot(world, origin, null);
    }

    /**
     * Searches a horizontal radius of 20 and from 6 below to 28 above the origin. Unlike the other
     * ensure methods it ignores the result, so when no container qualifies the book is simply not
     * placed and no fallback chest is made.
     */
    public static void ensureLoreLoot(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 loreBook = createLoreBook(language);

        insertIntoNearbyContainer(
                world,
                origin,
                loreBook,
                BeldavelLore::isLoreBook,
                true,
                20,
                -6,
                28
        );
    }

    /**
     * Always writes the English text, because it passes en_us instead of resolving a player's
     * language; otherwise it follows the same steps as the three-argument overload.
     */
    public static void ensureWatcherLore(class_3218 world, class_2338 origin) {
        class_1799 watcherBook = createWatcherBook("en_us");

        boolean inserted = insertIntoNearbyContainer(
                world,
                origin,
                watcherBook,
                BeldavelLore::isWatcherBook,
                true,
                20,
                -6,
                28
        );

        // Reached when no container in the box had a lore book or a free slot, or the chosen one
        // had no usable slot; a new chest near the origin is tried instead.
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, watcherBook);
        }
    }

    public static void ensureWatcherLore(class_3218 world, class_2338 origin, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 watcherBook = createWatcherBook(language);

        boolean inserted = insertIntoNearbyContainer(
                world,
                origin,
                watcherBook,
                BeldavelLore::isWatcherBook,
                true,
                20,
                -6,
                28
        );

        if (!inserted) {
            placeFallbackWatcherChest(world, origin, watcherBook);
        }
    }

    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId) {
        ensureMemoryStructureLore(world, origin, templateId, null);
    }

    /**
     * Returns without any search for a template id the text table does not know, because the
     * builder then yields null. The matcher closes over templateId, so a book for memory1 is not
     * the own book for memory2, though it is still a lore book and gets replaced.
     */
    public static void ensureMemoryStructureLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createMemoryStructureBook(templateId, language);
        if (book == null) {
            return;
        }

        Predicate<class_1799> matcher = stack -> isMemoryStructureBook(stack, templateId);
        // Larger templates widen the horizontal search, while the vertical range here stays fixed
        // at 8 below to 20 above.
        int radius = resolveMemorySearchRadius(world, templateId);
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, true, radius, -8, 20);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, book);
        }
    }

    /**
     * Same flow as the memory structure variant, but with Site titles and a fixed box of radius
     * 22, from 8 below to 22 above; there is no overload without a player.
     */
    public static void ensureOverworldMemoryLore(class_3218 world, class_2338 origin, String templateId, class_3222 player) {
        String language = resolvePlayerLanguage(player);
        class_1799 book = createOverworldMemoryBook(templateId, language);
        if (book == null) {
            return;
        }

        Predicate<class_1799> matcher = stack -> isOverworldMemoryBook(stack, templateId);
        boolean inserted = insertIntoNearbyContainer(world, origin, book, matcher, true, 22, -8, 22);
        if (!inserted) {
            placeFallbackWatcherChest(world, origin, book);
        }
    }

    /**
     * Picks the nearest container that already holds a replaceable lore book. Only if there is
     * none does it take the nearest container with a free slot. At radius 20 and y -6..28 this
     * probes 41 * 41 * 35 = 58835 positions.
     */
    private static boolean insertIntoNearbyContainer(
            class_3218 world,
            class_2338 origin,
            class_1799 stack,
            Predicate<class_1799> ownBookMatcher,
            boolean replaceAnyExistingBook,
            int horizontalRadius,
            int minYOffset,
            int maxYOffset
    ) {
        // Two candidates are tracked at once: the nearest container already holding a lore book
        // and the nearest one with an empty slot.
        class_1263 nearestBookContainer = null;
        class_2586 nearestBookEntity = null;
        double nearestBookDistance = Double.MAX_VALUE;

        class_1263 nearestEmptyContainer = null;
        class_2586 nearestEmptyEntity = null;
        double nearestEmptyDistance = Double.MAX_VALUE;

        // Scans y outermost, then x, then z; because the distance tests use strict less-than, a
        // tie keeps the container met first in this order.
        for (int y = minYOffset; y <= maxYOffset; y++) {
            for (int x = -horizontalRadius; x <= horizontalRadius; x++) {
                for (int z = -horizontalRadius; z <= horizontalRadius; z++) {
                    class_2338 pos = origin.method_10069(x, y, z);
                    var blockEntity = world.method_8321(pos);
                    if (!(blockEntity instanceof class_1263 container)) {
                        continue;
                    }

                    double distance = pos.method_10262(origin);
                    // A full container still qualifies here when it holds a lore book, because
                    // that slot will be overwritten.
                    if (findBookSlot(container, ownBookMatcher, replaceAnyExistingBook) >= 0 && distance < nearestBookDistance) {
                        nearestBookDistance = distance;
                        nearestBookContainer = container;
                        nearestBookEntity = blockEntity;
                    }
                    // Independent of the test above, so one container can be both candidates at
                    // once.
                    if (findEmptySlot(container) >= 0 && distance < nearestEmptyDistance) {
                        nearestEmptyDistance = distance;
                        nearestEmptyContainer = container;
                        nearestEmptyEntity = blockEntity;
                    }
                }
            }
        }

        // A book candidate wins even when a container with an empty slot is closer, so an existing
        // book is refreshed in place rather than a second copy going elsewhere. Only the chosen
        // container is tried; no other candidate is attempted if it fails.
        if (nearestBookContainer != null && nearestBookEntity != null) {
            return upsertLoreBook(nearestBookContainer, nearestBookEntity, stack, ownBookMatcher, replaceAnyExistingBook);
        }

        // Both fields of a candidate are always set together, so checking either one would give
        // the same result.
        if (nearestEmptyContainer != null && nearestEmptyEntity != null) {
            return upsertLoreBook(nearestEmptyContainer, nearestEmptyEntity, stack, ownBookMatcher, replaceAnyExistingBook);
        }

        return false;
    }

    /**
     * Writes the given stack into the container and returns false only when no slot is usable.
     * Trace: slot 0 is empty, slot 1 holds a watcher book, and slots 2 and 3 hold this caller's
     * book. The first pass records empty slot 0, other book slot 1 and own book slot 2, and clears
     * slot 3. The target is 2, the second pass clears slot 1, and slot 2 receives the new book
     * while slot 0 stays empty.
     */
    private static boolean upsertLoreBook(
            class_1263 container,
            class_2586 blockEntity,
            class_1799 stack,
            Predicate<class_1799> ownBookMatcher,
            boolean replaceAnyExistingBook
    ) {
        int firstLoreSlot = -1;
        int firstBookSlot = -1;
        int firstEmptySlot = -1;
        boolean changed = false;

        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 current = container.method_5438(i);
            if (current.method_7960()) {
                if (firstEmptySlot < 0) {
                    firstEmptySlot = i;
                }
                continue;
            }

            // The own-book test comes before the any-lore-book test, because an own book also
            // passes the latter and must not be recorded as a foreign book.
            if (ownBookMatcher.test(current)) {
                if (firstLoreSlot < 0) {
                    firstLoreSlot = i;
                } else {
                    // Extra copies of the caller's own book are emptied as they are found, so only
                    // the first survives.
                    container.method_5447(i, class_1799.field_8037);
                    changed = true;
                }
                continue;
            }

            // Only the first other lore book is remembered as a fallback target, and only when
            // replacement is enabled.
            if (replaceAnyExistingBook
                    && firstBookSlot < 0
                    && isAnyLoreBook(current)) {
                firstBookSlot = i;
            }
        }

        // Priority is own book, then another lore book, then the first empty slot. By the time the
        // last branch runs, firstBookSlot is -1 in every case, so a container with no own book, no
        // other lore book and no empty slot ends in false with nothing written.
        int targetSlot;
        if (firstLoreSlot >= 0) {
            targetSlot = firstLoreSlot;
        } else if (replaceAnyExistingBook && firstBookSlot >= 0) {
            targetSlot = firstBookSlot;
        } else if (firstEmptySlot >= 0) {
            targetSlot = firstEmptySlot;
        } else {
            targetSlot = firstBookSlot;
        }

        if (targetSlot < 0) {
            return false;
        }

        // Every other lore book in the container is cleared, including books placed by the other
        // ensure methods. Two different lore books therefore cannot share one container; the
        // player's own books stay.
        if (replaceAnyExistingBook) {
            for (int i = 0; i < container.method_5439(); i++) {
                if (i == targetSlot) {
                    continue;
                }
                class_1799 current = container.method_5438(i);
                if (isAnyLoreBook(current)) {
                    container.method_5447(i, class_1799.field_8037);
                    changed = true;
                }
            }
        }

        container.method_5447(targetSlot, stack.method_7972());
        changed = true;
        // The block entity is notified once, after all slot writes are done.
        if (changed) {
            blockEntity.method_5431();
        }
        return true;
    }

    /**
     * Returns the first slot holding our book, or any lore book when includeAnyBook is set. Returns
     * -1 when there is none. Empty stacks never match, because the matchers require a book item.
     */
    private static int findBookSlot(class_1263 container, Predicate<class_1799> ownBookMatcher, boolean includeAnyBook) {
        // With includeAnyBook, a lore book of another kind also counts, which is how a full
        // container holding a foreign lore book still becomes the book candidate.
        for (int i = 0; i < container.method_5439(); i++) {
            class_1799 current = container.method_5438(i);
            if (ownBookMatcher.test(current)) {
                return i;
            }
            if (includeAnyBook && isAnyLoreBook(current)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first empty stack, or -1 when every slot is occupied or the
     * container has no slots.
     */
    private static int findEmptySlot(class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            if (container.method_5438(i).method_7960()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches square rings around the origin from radius 2 up to 12, so nearer rings are tried
     * first and the origin column and its direct neighbours are never used. Each ring cell is
     * tried from 6 below to 14 above. A spot needs a replaceable block there and above it, and a
     * block below that passes both floor checks. Returns false when no spot in any ring works.
     */
    private static boolean placeFallbackWatcherChest(class_3218 world, class_2338 origin, class_1799 stack) {
        for (int radius = 2; radius <= 12; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only cells on the ring's edge; at radius 2 that is 5 * 5 - 3 * 3 = 16
                    // cells. The inner cells belong to smaller rings, or, for the inner 3 by 3,
                    // are never tried.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    for (int y = -6; y <= 14; y++) {
                        class_2338 pos = origin.method_10069(dx, y, dz);
                        class_2338 below = pos.method_10074();
                        class_2338 above = pos.method_10084();
                        if (!isReplaceable(world, pos) || !isReplaceable(world, above)) {
                            continue;
                        }
                        if (world.method_8320(below).method_26215() || !world.method_8320(below).method_51366()) {
                            continue;
                        }

                        // The chest is placed with flag 3, and the block entity is then read back
                        // from the same position so it can be filled.
                        world.method_8652(pos, class_2246.field_10034.method_9564(), 3);
                        var blockEntity = world.method_8321(pos);
                        if (blockEntity instanceof class_1263 container) {
                            int slot = findEmptySlot(container);
                            // When the new block has no container entity or no empty slot, the
                            // loops go on to the next position.
                            if (slot >= 0) {
                                container.method_5447(slot, stack.method_7972());
                                blockEntity.method_5431();
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private static String resolvePlayerLanguage(class_3222 player) {
        return BeldavelPlayerLanguage.resolve(player);
    }

    /**
     * Passes when the block state meets either of its two tests or the fluid state's check is
     * false, so any one of the three is enough.
     */
    private static boolean isReplaceable(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26215()
                || world.method_8320(pos).method_45474()
                || !world.method_8316(pos).method_15769();
    }

    /**
     * Null gives false, and the prefix test ignores case, so ru_ru, RU and ru all pick Russian;
     * every other code gets English.
     */
    private static boolean isRussian(String language) {
        return language != null && language.toLowerCase(Locale.ROOT).startsWith("ru");
    }

    /**
     * The title is a translation key, so isLoreBook must build the same key to recognise the book.
     * The line breaks sit inside one page, and the book has exactly one page.
     */
    private static class_1799 createLoreBook(String language) {
        boolean ru = isRussian(language);
        String page = ru
                ? "Меня зовут Никита.\nЯ любил этот мир с детства.\nДом, шахта, ночь, рассвет.\nИногда казалось, что мир смотрит в ответ."
                : "My name is Nikita.\nI loved this world since childhood.\nA house, a mine, night, sunrise.\nSometimes it felt like the world was watching back.";
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.lore.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(
                List.of(class_9262.method_57137(page))
        ));
        return stack;
    }

    /**
     * Mirrors createLoreBook with the watch key; isWatcherBook depends on that key staying the
     * same.
     */
    private static class_1799 createWatcherBook(String language) {
        boolean ru = isRussian(language);
        String page = ru
                ? "Я сидел на этой вышке и смотрел вниз.\nНа деревню, на огни, на жизнь.\nСначала это успокаивало.\nПотом стало пугать."
                : "I sat in this tower and watched below.\nThe village, the lights, the life.\nAt first it calmed me.\nThen it started to scare me.";
        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43471("beldavel.watch.book.title"));
        stack.method_57379(class_9334.field_49653, new class_9301(
                List.of(class_9262.method_57137(page))
        ));
        return stack;
    }

    /**
     * Returns null for any id other than the five listed, which makes ensureMemoryStructureLore
     * stop. The title is literal text, Memory followed by the id, for example Memory memory2, and
     * isMemoryStructureBook rebuilds exactly that string.
     */
    private static class_1799 createMemoryStructureBook(String templateId, String language) {
        boolean ru = isRussian(language);
        String text;
        if ("memory1".equals(templateId)) {
            text = ru
                    ? "Это было начало.\nКрыша над головой из земли,\nно с душой.\nТы тогда даже не знал, что есть двери."
                    : "That was the beginning.\nA dirt roof above your head,\nbut made with soul.\nYou did not even know doors existed back then.";
        } else if ("memory2".equals(templateId)) {
            text = ru
                    ? "Помнишь, как почувствовал,\nчто у тебя есть вкус к стройке\nи куча камня?\nТот день был отличным."
                    : "Remember when you felt\nyou had a taste for building\nand a lot of stone?\nThat day was great.";
        } else if ("memory3".equals(templateId)) {
            text = ru
                    ? "Ты начал смотреть, как строят другие,\nи учился сам.\nШаг за шагом,\nу тебя стало получаться."
                    : "You started watching how others build,\nand learned on your own.\nStep by step,\nyou got better.";
        } else if ("memory4fake".equals(templateId)) {
            text = ru
                    ? "Помнишь, ты был один.\nТебе нравилась темнота.\nТы ненавидел свет,\nненавидел надежду..."
                    : "Remember when you were alone.\nYou liked the dark.\nYou hated the light,\nyou hated hope...";
        } else if ("memory4real".equals(templateId)) {
            text = ru
                    ? "Даже самый крутой строитель\nночевал в деревне и надеялся\nувидеть кузницу.\nА помнишь, как впервые нашел алмаз?"
                    : "Even the best builder\nslept in a village and hoped\nto find a blacksmith.\nRemember finding your first diamond there?";
        } else {
            return null;
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Memory " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(
                List.of(class_9262.method_57137(text))
        ));
        return stack;
    }

    /**
     * Same pattern with a switch over eleven ids and the title Site followed by the id, such as
     * Site archive_cell; an unknown id gives null.
     */
    private static class_1799 createOverworldMemoryBook(String templateId, String language) {
        boolean ru = isRussian(language);
        String text = switch (templateId) {
            case "home_fragment" -> ru
                    ? "Это был мой первый угол.\nКрыша кривая, стены из земли,\nно там было спокойно.\nТогда я просто хотел жить."
                    : "This was my first shelter.\nA crooked roof, dirt walls,\nbut it felt calm there.\nBack then, I just wanted to live.";
            case "survival_camp" -> ru
                    ? "Мы ставили печки,\nделили ресурсы,\nи строили лагерь до ночи.\nОбычный день, который стал памятью."
                    : "We placed furnaces,\nshared resources,\nand built the camp till night.\nAn ordinary day that became memory.";
            case "distorted_shelter" -> ru
                    ? "Тот же план,\nно всё не так.\nБудто кто-то переписал\nмир поверх старого мира."
                    : "Same layout,\nbut everything is wrong.\nLike someone rewrote\nthe world over the old one.";
            case "friend_camp" -> ru
                    ? "Здесь мы смеялись,\nспорили, кто строит лучше,\nи всё казалось простым.\nТишина пришла позже."
                    : "We laughed here,\nargued about who builds better,\nand everything felt simple.\nThe silence came later.";
            case "archive_cell" -> ru
                    ? "АРХИВ: личность держится\nна фрагментах.\nЕсли собрать их правильно,\nможно вернуть имя."
                    : "ARCHIVE: identity survives\nin fragments.\nIf assembled correctly,\na name can be returned.";
            case "boundary_fault" -> ru
                    ? "Граница мира здесь дрожит.\nРеальность и память\nмешаются местами.\nЗдесь нельзя верить первому взгляду."
                    : "The world boundary trembles here.\nReality and memory\nbleed into each other.\nYou cannot trust first sight here.";
            case "home_nikita" -> ru
                    ? "Я не хотел вредить никому.\nНо в тот день всё пошло не так.\nПосле этого дом перестал быть домом,\nа я перестал быть собой."
                    : "I never wanted to hurt anyone.\nBut that day everything went wrong.\nAfter that, this house stopped being a home,\nand I stopped being myself.";
            case "lager_memory" -> ru
                    ? "Мы называли это местом отдыха.\nКриво, шумно, но по-настоящему.\nПотом сюда пришла тишина,\nи никто не объяснил почему."
                    : "We called this our rest place.\nMessy, loud, but real.\nThen silence came here,\nand no one explained why.";
            case "statua_memory" -> ru
                    ? "Статуя смотрит слишком точно.\nКак будто помнит,\nкто стоял здесь раньше,\nи кто не должен был вернуться."
                    : "This statue watches too precisely.\nAs if it remembers\nwho stood here before,\nand who was not meant to return.";
            case "ebadom_memory" -> ru
                    ? "Этот дом пахнет чужой виной.\nСтены повторяют одно и то же:\n\"Виноваты все, кроме меня\".\nЛожь звучит слишком уверенно."
                    : "This house smells like borrowed guilt.\nThe walls repeat one line:\n\"Everyone is guilty but me\".\nThe lie sounds too confident.";
            case "ivanhome_memory" -> ru
                    ? "Здесь остались чужие привычки:\nкак ставили сундук,\nкак вешали факел,\nкак молчали, когда было страшно."
                    : "Someone else's habits remain here:\nhow they placed the chest,\nhow they hung the torch,\nhow they stayed silent when afraid.";
            default -> null;
        };
        if (text == null) {
            return null;
        }

        class_1799 stack = new class_1799(class_1802.field_8674);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Site " + templateId));
        stack.method_57379(class_9334.field_49653, new class_9301(
                List.of(class_9262.method_57137(text))
        ));
        return stack;
    }

    /**
     * Accepts either of the two book items, and compares the stored title's string with the string
     * of a fresh translatable text for the same key, so the match depends on both rendering the
     * same way.
     */
    private static boolean isLoreBook(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals(class_2561.method_43471("beldavel.lore.book.title").getString());
    }

    // A book placed by any of the ensure methods, told by the titles they give.
    private static boolean isAnyLoreBook(class_1799 stack) {
        class_2561 name = stack.method_57824(class_9334.field_49631);
        // A missing title becomes an empty string so the prefix tests can run without a null
        // check.
        String title = name == null ? "" : name.getString();
        // The prefix branch covers every Memory and Site title whatever follows it, so any book of
        // either item type carrying such a title counts, whether or not its id is one the builders
        // know.
        return isLoreBook(stack) || isWatcherBook(stack)
                || ((stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360))
                        && (title.startsWith("Memory ") || title.startsWith("Site ")));
    }

    private static boolean isWatcherBook(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals(class_2561.method_43471("beldavel.watch.book.title").getString());
    }

    /**
     * Exact title match, so Memory memory1 does not match memory10 or any other id.
     */
    private static boolean isMemoryStructureBook(class_1799 stack, String templateId) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals("Memory " + templateId);
    }

    private static boolean isOverworldMemoryBook(class_1799 stack, String templateId) {
        if (!stack.method_31574(class_1802.field_8674) && !stack.method_31574(class_1802.field_8360)) {
            return false;
        }
        class_2561 name = stack.method_57824(class_9334.field_49631);
        return name != null && name.getString().equals("Site " + templateId);
    }

    /**
     * The result is clamped to 12..28, and 16 is used when no template with this id exists under
     * the beldavel namespace. For example, a 30 by 20 footprint gives half 15 and radius 23. A
     * 9-wide one gives 4 + 8, which rises to 12. A 50-wide one gives 33, which is capped at 28.
     */
    private static int resolveMemorySearchRadius(class_3218 world, String templateId) {
        // Looks the template up under the beldavel namespace with the same id string that goes
        // into the book title.
        class_2960 id = class_2960.method_60655("beldavel", templateId);
        Optional<class_3499> maybeTemplate = world.method_14183().method_15094(id);
        if (maybeTemplate.isEmpty()) {
            return 16;
        }

        class_2382 size = maybeTemplate.get().method_15160();
        // Integer division drops the remainder, so a width of 31 gives 15, the same as 30, and
        // only the larger of the first and third size components counts.
        int half = Math.max(size.method_10263(), size.method_10260()) / 2;
        return Math.max(12, Math.min(28, half + 8));
    }
}
