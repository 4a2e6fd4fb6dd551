/*
 * Orders keys by their Integer values in owner.values, largest first: values 3 and 7 compare as 1,
 * placing the key with 3 after the one with 7, and equal values compare as 0.
 */
package com.lanviza.byapps;

import java.util.Comparator;

class ValueComparator implements Comparator {

	final DeviceIdentity owner;

	ValueComparator(DeviceIdentity owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((Integer) owner.values.get(obj1) < (Integer) owner.values.get(obj2))
			return 1;
		else
			return (owner.values.get(obj1).equals(owner.values.get(obj2)) ? 0 : -1);
	}
}
