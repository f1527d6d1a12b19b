/*
 * Helpers that read trimmed text from input views and join or split person names on single spaces.
 */
package com.ralverex.sparklers.utils;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtils {
	
	/**
	 * A null view gives ""; otherwise the text is trimmed.
	 */
	public static String getString(EditText editText) {
		String str = "";
		if(editText != null)
			str  =  editText.getText().toString().trim();
		
		return str;
	}
	
	/**
	 * editable must be non-null; blank input yields "".
	 */
	public static String getString(Editable editable) {
		String str =  editable.toString().trim();
		if(str==null || str.length()<=0)
			return "";
		else
			return str;
	}
	
	public static String getString(TextView textView) {
		String str = "";
		if(textView != null)
			str  =  textView.getText().toString().trim();
		
		return str;
	}
	
	/**
	 * Either part may be null: ("Ann", null) gives "Ann", while (null, "Lee") gives " Lee" with a
	 * leading space.
	 */
	public static String getFullName(String firstName, String lastName){
		StringBuilder fullName =new StringBuilder("");
		
		if(firstName!=null)
		fullName.append(firstName);
		
		if(lastName!=null){
		fullName.append(" ");
		fullName.append(lastName);
		}
		return fullName.toString();
	}
	/**
	 * fullName must be non-null. "Ann Marie Lee" gives "Ann", and " Ann" gives "" because the
	 * leading space makes the first piece empty.
	 */
	public static String getFirstName(String fullName){
		String name[]=fullName.split(" ");
		
		String firstName=fullName;
		if(name.length>0){
			firstName=name[0];
		}
		return firstName.trim();
	}
	/**
	 * Joins every piece after the first: "Ann Marie Lee" gives "Marie Lee", and a single word
	 * gives "".
	 */
	public static String getLastName(String fullName){
		String name[]=fullName.split(" ");
		
		StringBuilder lastName=new StringBuilder();
		for (int i = 1; i < name.length; i++) {
			lastName.append(name[i]).append(" ");
		}
		return name.length>1 ? lastName.toString().trim() : "";
	}
	
	/**
	 * Splits the same way as getLastName, but a single word gives null instead of "".
	 */
	public static String getLastNameFromFull(String fullName){
		String name[]=fullName.split(" ");
		
		StringBuilder lastName=new StringBuilder();
		for (int i = 1; i < name.length; i++) {
			lastName.append(name[i]).append(" ");
		}
		return name.length>1 ? lastName.toString().trim():null;
	}
}
