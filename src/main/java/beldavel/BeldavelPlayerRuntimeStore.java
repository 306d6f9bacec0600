/*
 * Keeps one runtime state object per player and lets any single field of it be used as a Map keyed
 * by player id. Writes through a view create the player's state on demand. Removing through a view
 * only nulls that one field, while clearPlayer drops the whole state at once. Views hold no
 * copies, so lookups, size and iteration read the states map at the moment they run.
 */
package beldavel;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Holds every player's BeldavelPlayerRuntimeState. A mapView is a live map over one field of
 * those states, in which a null field means the player has no entry.
 */
public final class BeldavelPlayerRuntimeStore {
	/**
	 * A LinkedHashMap keeps players in insertion order, which is also the order in which every
	 * view iterates.
	 */
	private final Map<UUID, BeldavelPlayerRuntimeState> states = new LinkedHashMap<>();

	/**
	 * Returns the live map itself, so changes made through it show at once in every view.
	 */
	public Map<UUID, BeldavelPlayerRuntimeState> states() {
		return states;
	}

	public <T> Map<UUID, T> mapView(Function<BeldavelPlayerRuntimeState, T> get, BiConsumer<BeldavelPlayerRuntimeState, T> set) {
		return new FieldView<>(get, set);
	}

	/**
	 * Drops the player's whole state, so every view loses its entry for them.
	 */
	public void clearPlayer(UUID playerId) {
		states.remove(playerId);
	}

	/**
	 * A null field counts as no entry everywhere in this view, so a null value can never be stored
	 * or seen here.
	 */
	private final class FieldView<T> extends AbstractMap<UUID, T> {
		private final Function<BeldavelPlayerRuntimeState, T> get;
		private final BiConsumer<BeldavelPlayerRuntimeState, T> set;

		FieldView(Function<BeldavelPlayerRuntimeState, T> get, BiConsumer<BeldavelPlayerRuntimeState, T> set) {
			this.get = get;
			this.set = set;
		}

		@Override
		public T get(Object key) {
			BeldavelPlayerRuntimeState state = states.get(key);
			return state == null ? null : get.apply(state);
		}

		@Override
		public boolean containsKey(Object key) {
			return get(key) != null;
		}

		/**
		 * Creates the player's state when they have none. Putting null is the same as remove.
		 */
		@Override
		public T put(UUID key, T value) {
			BeldavelPlayerRuntimeState state = states.computeIfAbsent(key, id -> new BeldavelPlayerRuntimeState());
			T old = get.apply(state);
			set.accept(state, value);
			return old;
		}

		@Override
		public T remove(Object key) {
			BeldavelPlayerRuntimeState state = states.get(key);
			if (state == null) {
				return null;
			}
			T old = get.apply(state);
			// Only this field is nulled and the state object stays, so the player keeps their
			// entries in the other views and in states().
			set.accept(state, null);
			return old;
		}

		@Override
		public Set<Entry<UUID, T>> entrySet() {
			return new AbstractSet<>() {
				@Override
				public int size() {
					// Walks every state on each call, so the cost grows with the number of
					// players.
					int size = 0;
					for (BeldavelPlayerRuntimeState state : states.values()) {
						if (get.apply(state) != null) {
							size++;
						}
					}
					return size;
				}

				@Override
				public Iterator<Entry<UUID, T>> iterator() {
					Iterator<Entry<UUID, BeldavelPlayerRuntimeState>> all = states.entrySet().iterator();
					return new Iterator<>() {
						private Entry<UUID, T> next;

						@Override
						public boolean hasNext() {
							// Skips states whose field is null and buffers one found entry in
							// next, so calling hasNext repeatedly does not skip entries.
							while (next == null && all.hasNext()) {
								Entry<UUID, BeldavelPlayerRuntimeState> entry = all.next();
								T value = get.apply(entry.getValue());
								if (value != null) {
									// Entries are immutable snapshots, so setValue on them throws;
									// changes have to go through put.
									next = new SimpleImmutableEntry<>(entry.getKey(), value);
								}
							}
							return next != null;
						}

						@Override
						public Entry<UUID, T> next() {
							if (!hasNext()) {
								throw new NoSuchElementException();
							}
							Entry<UUID, T> result = next;
							next = null;
							return result;
						}
					};
				}
			};
		}
	}
}
