// Stand-in of the host platform: hears hyperlink clicks of a grid.
package kd.bos.form.events;

public interface HyperLinkClickListener {
	void hyperLinkClick(HyperLinkClickEvent evt);
}
