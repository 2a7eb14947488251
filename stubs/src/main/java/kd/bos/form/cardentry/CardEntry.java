// Stand-in of the host platform: an entry shown as cards.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
	/** Sets properties of the controls inside the card of a row, e.g. {"smallimageap": {"imageKey": url}}. */
	public void setCustomProperties(String entryKey, int row, Map<String, Object> properties) {
		clientCall("setCustomProperties", entryKey, row, properties);
	}
}
