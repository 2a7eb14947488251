// Stand-in of the host platform: where and how a form opens (show type, target container, size).
package kd.bos.form;

public class OpenStyle {
	private ShowType showType = ShowType.Modal;
	private String targetKey;
	private StyleCss inlineStyleCss;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public String getTargetKey() {
		return targetKey;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}

	@Override
	public String toString() {
		return showType + (targetKey == null ? "" : "@" + targetKey) + (inlineStyleCss == null ? "" : " " + inlineStyleCss);
	}
}
