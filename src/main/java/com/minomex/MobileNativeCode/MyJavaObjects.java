package com.minomex.MobileNativeCode;

import android.os.Bundle;

public class MyJavaObjects {
	//예제코드입니다.(삭제가능)
	//java,cpp혼용 test를 위한 코드 bundle을 이용함.
	public static Bundle getBundleJava(){
		return new Bundle();	
	}
}
