/*
 * Extracts a tag's text from the first line that contains the tag, or returns empty when no line
 * has it.
 */
package com.dranoza;

import java.util.ArrayList;

public class WizSafeParser {
	
	//spot 태그(예: <RESULT_CD>)와 닫는 태그 사이의 값, 없으면 ""
	public static String xmlParser_String(ArrayList<String> lines, String spot){
		String endSpot = "</" + spot.substring(1);
		for(String line : lines){
			int start = line.indexOf(spot);
			if(start < 0) continue;
			start += spot.length();
			int end = line.indexOf(endSpot, start);
			// Without a closing tag on that line, the rest of the line is returned and later lines
			// are not searched.
			return end < 0 ? line.substring(start) : line.substring(start, end);
		}
		return "";
	}
}
