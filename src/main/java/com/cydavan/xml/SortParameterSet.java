/*
 * Ordered list of sort keys for one parent path; list order becomes key priority in the generated
 * stylesheet, first key primary.
 */
package com.cydavan.xml;

import java.util.ArrayList;

public class SortParameterSet extends ArrayList<SortParameter> {
	private static final long serialVersionUID = 1084630602307686859L;

	public SortParameterSet(SortParameter[] params){
		super();
		for(SortParameter param : params){
			this.add(param);
		}
	}
}
