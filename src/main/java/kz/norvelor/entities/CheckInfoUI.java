/*
 * Public-field holder of named check values for one meter, with focus and case fields.
 */
package kz.norvelor.entities;

import java.util.HashMap;

public class CheckInfoUI {
	public HashMap<String, Double> checks;
	public long meterId;
	public String focus;
	public int typicalCaseId;
	public Byte DataSource_ID;
}
