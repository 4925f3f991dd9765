/*
 * Pairs a name with a long duration, set either through the two-argument constructor or through
 * the setters after the empty one.
 */
package unnamed;

public class NamedDuration {

	private long duration;
	private String name;

	public NamedDuration() {
	}

	public NamedDuration(String name, long dur) {
		this.name = name;
		this.duration = dur;
	}

	public String getName() {
		return name;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDuration() {
		return duration;
	}
}
