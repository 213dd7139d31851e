/*
 * Counts events for one metrics graph column. getValue records the reported count in last, and
 * reset subtracts it, so increments made between reporting and reset carry over to the next
 * report. For example, if 5 is reported and two more increments arrive, reset leaves 2.
 */
package info.ixdevex.plugins.Moderate;

public class Tracker extends Metrics.Plotter { 	
	private final String name;
	private int value;
	private int last;       
    
	public Tracker(String name) {
		this.name = name;
		this.value = 0;
		this.last = 0;
	}
	
	@Override
	public String getColumnName() {
		return this.name;
	}     

	@Override
	public synchronized int getValue() {
		this.last = this.value;
		return this.value;		
	}     
    
	public synchronized void increment() {
		this.value++;
	}

	@Override
	public synchronized void reset() {
		// keep only what was counted after the last reported value
		this.value = this.value - this.last;
	}	
}
