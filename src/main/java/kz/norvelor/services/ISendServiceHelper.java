/*
 * Turns one SendItem into a string, with the format left to implementations.
 */
package kz.norvelor.services;

import kz.norvelor.entities.SendItem;

public interface ISendServiceHelper {
	String getString(SendItem sendItem);
}
