package jp.co.welnolio.rhythm_diary.lib;

/**
 * One row of the settings table: a key and its value. A null value makes DbSettingsManager.save
 * delete the row.
 */
public class DataSettings {
	private String key;
	private String value;

	public DataSettings() {
	}

	public DataSettings(String key) {
		this.key = key;
	}

	public void set(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
