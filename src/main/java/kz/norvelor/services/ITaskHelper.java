/*
 * Builds a Task from a parameter array and may throw ParseException.
 */
package kz.norvelor.services;

import java.text.ParseException;

import kz.norvelor.entities.Task;

public interface ITaskHelper {
	Task extractTask(String[] params) throws ParseException;
}
