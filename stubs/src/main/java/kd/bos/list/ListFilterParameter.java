// Stand-in of the host platform: the filters a list opens with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
	private List<QFilter> qFilters = new ArrayList<>();
	private String qFilter;

	/** The live filter list: filters added to it apply to the list. */
	public List<QFilter> getQFilters() {
		return qFilters;
	}

	/** A filter given as text, e.g. from a menu parameter. */
	public void setQFilter(String qFilter) {
		this.qFilter = qFilter;
	}

	@Override
	public String toString() {
		return qFilters + (qFilter == null ? "" : " " + qFilter);
	}
}
