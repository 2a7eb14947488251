// Stand-in of the host platform: the business control switches of a main entity.
package kd.bos.metadata.entity;

public class BusinessControl {
	private boolean enableImport = true;
	private boolean botp;
	private boolean isprint;
	private boolean codeNumber;
	private boolean billType;
	private boolean voucher;
	private boolean qingAnalysis = true;
	private boolean noSearchEnabled;

	public boolean isEnableImport() {
		return enableImport;
	}

	public void setEnableImport(boolean enableImport) {
		this.enableImport = enableImport;
	}

	public boolean isBotp() {
		return botp;
	}

	public void setBotp(boolean botp) {
		this.botp = botp;
	}

	public boolean isIsprint() {
		return isprint;
	}

	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}

	public boolean isCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(boolean codeNumber) {
		this.codeNumber = codeNumber;
	}

	public boolean isBillType() {
		return billType;
	}

	public void setBillType(boolean billType) {
		this.billType = billType;
	}

	public boolean isVoucher() {
		return voucher;
	}

	public void setVoucher(boolean voucher) {
		this.voucher = voucher;
	}

	public boolean isQingAnalysis() {
		return qingAnalysis;
	}

	public void setQingAnalysis(boolean qingAnalysis) {
		this.qingAnalysis = qingAnalysis;
	}

	public boolean isNoSearchEnabled() {
		return noSearchEnabled;
	}

	public void setNoSearchEnabled(boolean noSearchEnabled) {
		this.noSearchEnabled = noSearchEnabled;
	}
}
