package com.minomex.MobileNativeCode;

public class ExampleArrayClass {
	/**
	 * The arguments are never read; the result is always {"string", "Array"}.
	 */
	public static String[] TestArray(String[] In1,boolean[] In2,int[] In3,long[] In4,float[] In5) 
	{
		String[] arr = new String[2];
		arr[0] = "string";
		arr[1] = "Array";

		return arr;
	}
}
