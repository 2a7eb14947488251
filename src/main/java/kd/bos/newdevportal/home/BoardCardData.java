/*
 * One help card of the home page: its title and the URL it opens.
 */
package kd.bos.newdevportal.home;

public class BoardCardData {
	private final String content;
	private final String link;

	public BoardCardData(String content, String link) {
		this.content = content;
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public String getLink() {
		return link;
	}
}
