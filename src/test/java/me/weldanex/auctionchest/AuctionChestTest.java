/*
 * Runs the AuctionChest plugin inside a StandInServer and checks its behaviour only through the
 * text the server prints for scripted player actions. Before each test, market() builds a fresh
 * server rooted in a new temporary folder, where alice is op with an auction chest placed at 0 64
 * 0, and bob may buy and has 100. Every helper resets the shared printed buffer before its batch
 * of actions, so each assertion sees only the output of its own run or sell call. Tests that
 * restart call stop and then start on the same folder, so whatever the plugin writes on disable is
 * read back on the next enable.
 */
package me.weldanex.auctionchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// The plugin loaded by the stand-in server, driven by the actions a player types (README.md)
class AuctionChestTest {
    /**
     * JUnit hands each test its own empty folder, which serves as the server root; the plugin's
     * files land under plugins/AuctionChest inside it.
     */
    @TempDir
    File dir;
    /**
     * The server's PrintStream writes into this buffer with autoflush on, so output is here as
     * soon as an action returns.
     */
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandInServer server;

    /**
     * Clearing first leaves only what this start prints, such as the plugin's disable line when
     * economy is false; UTF-8 keeps the § colour codes intact for comparison.
     */
    void start(File root, boolean economy) throws Exception {
        printed.reset();
        server = new StandInServer(root, main.class.getClassLoader(), economy, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    // What the actions printed
    String run(String... actions) {
        // Without this reset the returned text would also hold startup output and earlier runs,
        // and assertEquals checks would fail.
        printed.reset();
        for (String action : actions) server.act(action);
        return printed.toString(StandardCharsets.UTF_8);
    }

    // The player puts the item given into slot 0 of the inventory, and so raw slot 27, up for auction
    String sell(String player, String item, String price) {
        // Raw slot 27 is the first player slot only while the open chest has 27 slots; after
        // shift-clicking, the price is typed as a chat line.
        return run("give " + player + " " + item, "open " + player + " 0 64 0", "click " + player + " 27 SHIFT_LEFT", "say " + player + " " + price);
    }

    static void assertHas(String out, String... parts) {
        // The message is built only when the check fails, and it shows the whole output.
        for (String part : parts) assertTrue(out.contains(part), () -> "no «" + part + "» in:\n" + out);
    }

    // alice is op and has placed an auction chest at 0 64 0; bob may buy and has 100
    @BeforeEach
    void market() throws Exception {
        start(dir, true);
        // alice must be op before /auc get, which bob is refused, and must hold the chest it gives
        // before placing it.
        run("join alice", "join bob", "op alice", "grant bob auctionchest.buy", "money bob 100", "say alice /auc get", "place alice 0 64 0");
    }

    @Test
    void enableWritesAndReadsConfigAndNeedsAnEconomy() throws Exception {
        assertTrue(new File(dir, "plugins/AuctionChest/config.yml").isFile());
        assertEquals("[alice] §bThere are §f1 §bauction chests.\n", run("say alice /auc count"));
        // The second start has no economy, so the plugin disables itself and its command is
        // unknown; a third start with economy finds the saved chest again.
        run("stop");
        start(dir, false);
        assertHas(printed.toString(StandardCharsets.UTF_8), "AuctionChest 1.0 disabled");
        assertHas(run("join carol", "say carol /auc", "stop"), "no enabled plugin has the command auc");
        start(dir, true);
        assertHas(run("join alice", "op alice", "say alice /auc count"), "There are §f1 ");
    }

    @Test
    void disableSavesChestsSlotsAndMaxSlotsForTheNextStart() throws Exception {
        sell("alice", "DIAMOND 2", "3");
        // The gold ingot is shift-clicked in but never priced, so stop hands it back to slot 0;
        // after restart alice uses 1 of the default 5 slots and bob keeps the 7 he was set.
        assertHas(run("give alice GOLD_INGOT 5", "open alice 0 64 0", "click alice 27 SHIFT_LEFT", "say alice /auc maxslots bob 7", "stop", "inv alice"),
                "alice slot 0: 5 GOLD_INGOT");
        start(dir, true);
        assertHas(run("join alice", "join bob", "op alice", "say alice /auc count", "say alice /auc", "say bob /auc"),
                "There are §f1 §bauction chests.", "[alice] §7Slots used: §f1/5", "[bob] §7Slots used: §f0/7");
    }

    @Test
    void joinGivesSlotsAndQuitDropsAPlayerWithNoAuctions() throws Exception {
        assertHas(run("join carol", "say carol /auc"), "[carol] §7Slots used: §f0/5");
        sell("alice", "DIAMOND 2", "3");
        // Quitting drops bob and carol, who have no auctions, so the saved map holds only alice's
        // name-based UUID string with 1 auction.
        run("quit alice", "quit bob", "quit carol", "stop");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "plugins/AuctionChest/playerslots.dat")))) {
            assertEquals(Map.of(Bukkit.getOfflinePlayer("alice").getUniqueId().toString(), 1), in.readObject());
        }
    }

    @Test
    void aucAloneShowsStats() {
        assertEquals("[alice] §6Your auctions\n[alice] §7Slots used: §f0/5\n[alice] §7§eSilent mode off\n", run("say alice /auc"));
    }

    @Test
    void helpListsOnlyTheCommandsThePlayerMayUse() {
        assertEquals("[bob] §6AuctionChest commands:\n", run("say bob /auc help"));
        // Op alice gets seven lines, while bob, who may only buy, gets just the header.
        assertEquals(7, run("say alice /auctionchest help").lines().count());
    }

    @Test
    void getGivesAnAuctionChestWithTheDefaultOrGivenName() {
        assertHas(run("say alice /auc get", "say alice /auc get &cRed Shop", "inv alice"),
                "alice slot 0: 1 CHEST \"AuctionChest\" [AuctionChest]", "alice slot 1: 1 CHEST \"§cRed Shop\" [AuctionChest]");
        // Slots 0 to 26 are now full, so the chest from the next get lands in slot 27, the first
        // empty one, and the held gold ingot in slot 2 stays.
        for (int i = 2; i < 27; i++) run("give alice GOLD_INGOT");
        assertHas(run("hold alice 2", "say alice /auc get", "inv alice"), "alice slot 2: 1 GOLD_INGOT", "alice slot 27: 1 CHEST");
        assertEquals("[bob] §cYou may not do that.\n", run("say bob /auc get"));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        Path config = dir.toPath().resolve("plugins/AuctionChest/config.yml");
        // Changing the message text in the file proves that reload reads it again, because the new
        // text is what comes back.
        Files.writeString(config, Files.readString(config).replace("&aAuctionChest config reloaded.", "read again"));
        assertEquals("[alice] read again\n", run("say alice /auc reload"));
    }

    @Test
    void countCountsAuctionChests() {
        assertHas(run("say alice /auc get", "place alice 5 64 5", "say alice /auc count"), "There are §f2 §bauction chests.");
    }

    @Test
    void cleanModeRemovesAClickedItemAndFreesItsSlot() {
        sell("alice", "DIAMOND 2", "3");
        assertHas(run("say alice /auc clean"), "Clean mode on");
        // With clean mode on, a click on slot 0 removes the listing, the chest ends up empty and
        // alice's count drops to 0; a second /auc clean switches the mode off.
        assertHas(run("open alice 0 64 0", "click alice 0", "chest 0 64 0", "say alice /auc", "say alice /auc clean"),
                "chest: nothing", "[alice] §7Slots used: §f0/5", "Clean mode off");
    }

    @Test
    void silentModeStopsTheBoughtMessages() {
        sell("alice", "DIAMOND 4", "2");
        assertHas(run("say alice /auc silent"), "Silent mode on");
        assertFalse(run("open bob 0 64 0", "click bob 0").contains("[alice]"));
        // bob's view is still open, so this click buys a second diamond, and now alice hears of
        // it.
        assertHas(run("say alice /auc silent", "click bob 0"), "Silent mode off", "[alice] §abob bought 1 DIAMOND for 2.0.");
    }

    @Test
    void maxslotsSetsTheLimitThatStopsSelling() {
        assertHas(run("say alice /auc maxslots alice 1"), "Max slots number for player §falice §b set to §f1");
        sell("alice", "DIAMOND 1", "1");
        // With the limit at 1 and one sale up, the shift-click is refused and the ingot stays in
        // slot 0; raising the limit to 2 lets the same click through.
        assertHas(run("give alice GOLD_INGOT", "open alice 0 64 0", "click alice 27 SHIFT_LEFT", "inv alice"),
                "[alice] §cYou have 1 of 1 auctions already.", "alice slot 0: 1 GOLD_INGOT");
        assertHas(run("say alice /auc maxslots alice 2", "click alice 27 SHIFT_LEFT"), "Type in chat the price");
    }

    @Test
    void placingAnAuctionChestRegistersItAloneOrAsADoubleChest() {
        // A plain chest from give does not count, so the total stays at 1.
        assertHas(run("give alice CHEST", "place alice 3 64 3", "say alice /auc count"), "There are §f1 ");
        // The auction chest at 2 64 3 joins the plain one at 3 64 3 into 54 slots, so raw slot 40
        // lies inside the chest and placing there is refused.
        assertHas(run("say alice /auc get", "place alice 2 64 3", "say alice /auc count", "open alice 3 64 3"),
                "[alice] §aAuction chest placed.", "into a double chest", "There are §f2 ", "chest of 54 slots");
        assertHas(run("click alice 40 LEFT PLACE_ALL"), "[alice] §cShift-click an item");
    }

    @Test
    void breakingAnAuctionChestHandsItemsBackToTheirSellers() {
        run("grant bob auctionchest.sell");
        sell("bob", "GOLD_INGOT 3", "1");
        sell("alice", "DIAMOND 2", "3");
        run("quit bob");
        // alice gets her diamonds back on the spot; bob is offline, and his count is checked when
        // he rejoins.
        assertHas(run("break alice 0 64 0", "inv alice", "say alice /auc count"), "[alice] §eYou took back 2 DIAMOND. Slots: 0/5",
                "[alice] §cAuction chest broken", "alice slot 0: 2 DIAMOND\n", "There are §f0 ");
        assertHas(run("join bob", "say bob /auc"), "[bob] §7Slots used: §f0/5");
    }

    @Test
    void sellingTakesTheItemAndAsksForAPrice() {
        assertHas(run("give alice DIAMOND 16", "open alice 0 64 0", "click alice 27 SHIFT_LEFT", "inv alice"),
                "[alice] §bType in chat the price of one of your §f16 DIAMOND", "alice: nothing");
    }

    @Test
    void pricingListsTheItemWithPriceAndSeller() {
        // 2.46 is listed as 2.5, and the total 40.0 is 16 × 2.5.
        assertHas(sell("alice", "DIAMOND 16", "2.46") + run("chest 0 64 0"), "Auctioned 16 DIAMOND at 2.5 each, 40.0 in all. Slots: 1/5",
                "chest slot 0: 16 DIAMOND [§6Auctioned, §7Price: §f2.5 §7each, §f40.0 §7for 16, by alice]");
    }

    @Test
    void aPriceNotANumberNotAboveZeroOrAboveMaxPriceGivesTheItemBack() {
        run("give alice DIAMOND 3");
        // Rejected in turn: a word, zero, and a value above the max price; each time the 3
        // diamonds come back.
        for (String price : new String[] {"cheap", "0", "1000000.1"}) {
            assertHas(run("open alice 0 64 0", "click alice 27 SHIFT_LEFT", "say alice " + price, "inv alice"), "[alice] §cThat is no price", "alice slot 0: 3 DIAMOND\n");
        }
        assertHas(run("chest 0 64 0"), "chest: nothing");
        run("say alice /auc maxslots alice 28");
        // 27 one-diamond sales fill all 27 chest slots while the limit of 28 still leaves room, so
        // the gold ingot fails because the chest is full and is handed back.
        for (int i = 0; i < 27; i++) sell("alice", "DIAMOND", "1");
        assertHas(sell("alice", "GOLD_INGOT", "1") + run("inv alice", "say alice /auc"), "[alice] §cThat is no price, or the chest is full", "alice slot 0: 1 GOLD_INGOT", "Slots used: §f27/28");
    }

    @Test
    void buyingOneMovesMoneyFromBuyerToSeller() {
        sell("alice", "DIAMOND 16", "2.5");
        // One left click buys one diamond: 100 − 2.5 leaves bob 97.5 and alice 2.5, and the
        // listing becomes 15 for 37.5.
        assertHas(run("open bob 0 64 0", "click bob 0", "money bob", "money alice", "inv bob", "chest 0 64 0"),
                "[alice] §abob bought 1 DIAMOND for 2.5.", "bob has 97.5", "alice has 2.5", "bob slot 0: 1 DIAMOND\n",
                "chest slot 0: 15 DIAMOND [§6Auctioned, §7Price: §f2.5 §7each, §f37.5 §7for 15, by alice]");
        // bob's 36 slots are now full, so the purchase is cancelled and no money moves.
        for (int i = 1; i < 36; i++) run("give bob GOLD_INGOT");
        assertHas(run("click bob 0", "money bob"), "(InventoryClickEvent cancelled)", "bob has 97.5");
    }

    @Test
    void rightClickBuysRightClickItemsAndAClickOnTheLastOnesBuysTheRest() {
        sell("alice", "DIAMOND 10", "1");
        // A right click buys 8 of the 10 for 8.0; the next right click finds only 2 left and buys
        // both, leaving 90.0; a left click on the last single ingot buys it for 1.
        assertHas(run("open bob 0 64 0", "click bob 0 RIGHT", "money bob", "inv bob"), "bob bought 8 DIAMOND for 8.0.", "bob has 92.0", "bob slot 0: 8 DIAMOND\n");
        assertHas(run("click bob 0 RIGHT", "money bob", "chest 0 64 0"), "[alice] §aYour 2 DIAMOND sold out. Slots: 0/5", "bob has 90.0", "chest: nothing");
        sell("alice", "GOLD_INGOT 1", "1");
        assertHas(run("click bob 0 LEFT", "money bob"), "Your 1 GOLD_INGOT sold out", "bob has 89.0");
    }

    @Test
    void notEnoughMoneyBuysNothing() {
        sell("alice", "DIAMOND 2", "80");
        // A shift-click asks for the whole stack at 2 × 80 = 160, more than bob's 100, so nothing
        // moves.
        assertHas(run("open bob 0 64 0", "click bob 0 SHIFT_LEFT", "money bob", "inv bob"), "[bob] §cYou do not have enough money.", "bob has 100.0", "bob: nothing");
    }

    @Test
    void ownItemIsTakenBackFree() {
        sell("alice", "DIAMOND 3", "5");
        // alice pays nothing and her balance stays 0.0.
        assertHas(run("open alice 0 64 0", "click alice 0 SHIFT_LEFT", "money alice", "inv alice", "say alice /auc"),
                "[alice] §eYou took back 3 DIAMOND. Slots: 0/5", "alice has 0.0", "alice slot 0: 3 DIAMOND\n", "Slots used: §f0/5");
    }

    @Test
    void placingSwappingOrDraggingIntoAnAuctionChestIsRefused() {
        run("open alice 0 64 0");
        assertHas(run("click alice 3 LEFT PLACE_ALL"), "[alice] §cShift-click an item", "(InventoryClickEvent cancelled)");
        assertHas(run("click alice 3 LEFT SWAP_WITH_CURSOR"), "[alice] §cShift-click an item", "(InventoryClickEvent cancelled)");
        // Raw slot 2 is in the chest, so this drag is refused; slots 30 and 31 are both in alice's
        // inventory, so the next drag goes through.
        assertHas(run("drag alice 2 30"), "(InventoryDragEvent cancelled)");
        assertFalse(run("drag alice 30 31").contains("cancelled"));
    }

    @Test
    void eachPermissionCheckAnswersDenied() {
        for (String command : new String[] {"reload", "count", "clean", "silent"}) {
            // bob holds only auctionchest.buy, so each of these admin commands is refused.
            assertEquals("[bob] §cYou may not do that.\n", run("say bob /auc " + command), command);
        }
        sell("alice", "DIAMOND 1", "1");
        // Without auctionchest.sell, bob's shift-click is refused.
        assertHas(run("give bob GOLD_INGOT", "open bob 0 64 0", "click bob 27 SHIFT_LEFT"), "[bob] §cYou may not do that.");
        // carol has no buy permission, so her click is refused and her 50 stays.
        assertHas(run("join carol", "money carol 50", "open carol 0 64 0", "click carol 0", "money carol"), "[carol] §cYou may not do that.", "carol has 50.0");
    }

    @Test
    void twoSellersPricingInTurnGetTheirOwnItemsListed() {
        run("grant bob auctionchest.sell", "give alice DIAMOND 4", "give bob GOLD_INGOT 10");
        // Both sellers have items waiting before either types a price, and each price goes to that
        // player's own item.
        run("open alice 0 64 0", "click alice 27 SHIFT_LEFT", "open bob 0 64 0", "click bob 27 SHIFT_LEFT", "say alice 5");
        assertHas(run("say bob 1.5", "chest 0 64 0", "say bob /auc"), "chest slot 0: 4 DIAMOND [§6Auctioned, §7Price: §f5.0 §7each, §f20.0 §7for 4, by alice]",
                "chest slot 1: 10 GOLD_INGOT [§6Auctioned, §7Price: §f1.5 §7each, §f15.0 §7for 10, by bob]", "[bob] §7Slots used: §f1/5");
    }

    @Test
    void anOfflineSellersItemCanBeBoughtOutOrCleaned() {
        run("grant bob auctionchest.sell", "join carol", "grant carol auctionchest.buy", "money carol 100");
        sell("alice", "DIAMOND 4", "5");
        sell("bob", "GOLD_INGOT 2", "1");
        run("quit alice", "quit bob");
        // carol buys all 4 at 5 while alice is offline: 100 − 20 = 80, and alice is credited 20.
        assertHas(run("open carol 0 64 0", "click carol 0 SHIFT_LEFT", "money carol", "money alice", "inv carol"),
                "carol has 80.0", "alice has 20.0", "carol slot 0: 4 DIAMOND\n");
        // As op, carol cleans bob's listing, so both sellers are back to 0 slots when they rejoin.
        run("op carol", "say carol /auc clean", "click carol 1");
        assertHas(run("join alice", "join bob", "say alice /auc", "say bob /auc", "chest 0 64 0"),
                "[alice] §7Slots used: §f0/5", "[bob] §7Slots used: §f0/5", "chest: nothing");
    }
}
