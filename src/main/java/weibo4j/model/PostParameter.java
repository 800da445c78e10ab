/*
 * A name and value pair for a request's query string; the numeric constructors store the number's
 * decimal text, e.g. 7 becomes "7".
 */
package weibo4j.model;

public class PostParameter {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public PostParameter(String name, long value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
