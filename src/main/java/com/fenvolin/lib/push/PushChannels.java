/*
 * Enumerates the push providers, each with a numeric id and a name.
 */
package com.fenvolin.lib.push;

public class PushChannels {


	public enum Channel {

		/**
		 * The ids serve as bits in a message's "ch" mask and in the "key_push_enable_<id>"
		 * preference keys.
		 */
		GETUI(1, "GETUI"),
		XIAOMI(4, "XIAOMI"),
		XINGE(2, "XINGE");

		private int id;
		private String name;

		Channel(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

}
