/*
 * Reports true for a null collection as well as for an empty one.
 */
package kd.isc.rabbitmq.util;

import java.util.Collection;

public class CollectionUtils {
	
	public static <T> boolean isEmpty(Collection<T> c){
		if(c == null || c.isEmpty()){
			return true;
		}
		return false;
	}

}
