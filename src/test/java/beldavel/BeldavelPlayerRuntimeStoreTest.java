/*
 * Tests mapView, which exposes one field of every player's state in BeldavelPlayerRuntimeStore as
 * a Map keyed by UUID. put and remove write that field under s.core or s.encounters, a null field
 * reads as an absent key, and clearPlayer drops a player's whole state. The three views are built
 * per test instance over one shared store, so a write through one view shows in store.states() and
 * in any new view of the same field.
 */
package beldavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BeldavelPlayerRuntimeStoreTest {
	private final BeldavelPlayerRuntimeStore store = new BeldavelPlayerRuntimeStore();
	/**
	 * Each view is given a getter and a setter lambda for its field; the assertions below show
	 * that the values live in each player's state.
	 */
	private final Map<UUID, Integer> spawnTimers = store.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v);
	private final Map<UUID, Integer> afkTicks = store.mapView(s -> s.core.afkTicks, (s, v) -> s.core.afkTicks = v);
	private final Map<UUID, List<PendingFriendLine>> pendingFriendLines = store.mapView(s -> s.encounters.pendingFriendLines, (s, v) -> s.encounters.pendingFriendLines = v);
	private final UUID alice = UUID.randomUUID();
	private final UUID bob = UUID.randomUUID();

	@Test
	void viewWritesThroughToThePlayersStateAndRemoveReturnsTheOldValue() {
		assertNull(spawnTimers.put(alice, 40));
		// Putting for a player with no state creates that state, so states() now holds alice.
		assertEquals(40, store.states().get(alice).core.spawnTimer);
		assertEquals(40, spawnTimers.put(alice, 39));
		// A second view built over the same field sees 39, so the value is held in the state, not
		// in the view object.
		assertEquals(39, store.mapView(s -> s.core.spawnTimer, (s, v) -> s.core.spawnTimer = v).get(alice));

		assertEquals(39, spawnTimers.remove(alice));
		assertNull(spawnTimers.remove(alice));
		// remove only sets the field to null and leaves alice's state in states(); removing the
		// state is clearPlayer's job.
		assertNull(store.states().get(alice).core.spawnTimer);
	}

	@Test
	void nullFieldReadsAsAbsent() {
		// This creates alice's state with afkTicks set and spawnTimer still null, so the
		// spawnTimers view must treat alice as missing: containsKey false, get null, getOrDefault
		// 7, and isEmpty true although a state exists.
		afkTicks.put(alice, 5);
		assertFalse(spawnTimers.containsKey(alice));
		assertNull(spawnTimers.get(alice));
		assertEquals(7, spawnTimers.getOrDefault(alice, 7));
		assertTrue(spawnTimers.isEmpty());

		spawnTimers.put(bob, 3);
		// Copying into a HashMap iterates the view, and only bob, whose field is non-null, comes
		// out.
		assertEquals(Map.of(bob, 3), new HashMap<>(spawnTimers));
		assertEquals(1, spawnTimers.size());
	}

	@Test
	void computeIfAbsentAndPutIfAbsentKeepAnExistingValue() {
		List<PendingFriendLine> queue = pendingFriendLines.computeIfAbsent(alice, k -> new ArrayList<>());
		queue.add(new PendingFriendLine("friend", "line", 1));
		// computeIfAbsent returns the stored list itself, so a line added to it is seen by later
		// gets.
		assertSame(queue, pendingFriendLines.computeIfAbsent(alice, k -> new ArrayList<>()));
		assertEquals(1, pendingFriendLines.get(alice).size());

		assertNull(spawnTimers.putIfAbsent(alice, 0));
		// putIfAbsent treats an existing 0 as present and returns it, so 9 is never stored.
		assertEquals(0, spawnTimers.putIfAbsent(alice, 9));
		assertEquals(0, spawnTimers.get(alice));
	}

	@Test
	void entriesCanBeUpdatedAfterIterationAsTheCooldownTickDoes() {
		spawnTimers.put(alice, 1);
		spawnTimers.put(bob, 3);
		List<UUID> removals = new ArrayList<>();
		Map<UUID, Integer> updates = new HashMap<>();
		// Changes are gathered during the loop and applied after it. Trace: alice has 1 - 1 = 0
		// and is removed, bob has 3 - 1 = 2 and is updated, leaving {bob=2}.
		for (Map.Entry<UUID, Integer> entry : spawnTimers.entrySet()) {
			if (entry.getValue() - 1 <= 0) {
				removals.add(entry.getKey());
			} else {
				updates.put(entry.getKey(), entry.getValue() - 1);
			}
		}
		removals.forEach(spawnTimers::remove);
		spawnTimers.putAll(updates);

		assertEquals(Map.of(bob, 2), new HashMap<>(spawnTimers));
	}

	@Test
	void clearPlayerEmptiesEveryViewForThatPlayerOnly() {
		spawnTimers.put(alice, 10);
		afkTicks.put(alice, 20);
		spawnTimers.put(bob, 30);

		store.clearPlayer(alice);

		assertFalse(spawnTimers.containsKey(alice));
		assertFalse(afkTicks.containsKey(alice));
		assertFalse(store.states().containsKey(alice));
		assertEquals(30, spawnTimers.get(bob));
	}
}
