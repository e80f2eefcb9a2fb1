/*
 * One page of entities plus the total count over all pages. Cast copies into a new list with
 * unchecked casts, so a wrong element type fails only where it is later used.
 */
package DataModel;

import java.util.ArrayList;
import java.util.List;

public class PageInfo<T> {
	
	public List<T> entities = null;
	public int totalCount = 0;
	
	public PageInfo(List<T> ents, int totCount) {
		entities = ents;
		totalCount  = totCount;
	}
	
	public static <T1, T2> List<T2> Cast(List<T1> lst) {
		List<T2> lstRes = new ArrayList<T2>();
		for(T1 elem : lst)
			lstRes.add((T2)elem);
		return lstRes;
	}

	public static <T1, T2> PageInfo<T2> Cast(PageInfo<T1> pInf) {
		return new PageInfo<T2>(Cast(pInf.entities), pInf.totalCount);
	}
}
