/*
 * Static string helpers with no shared state. They cover emptiness checks, conversion between
 * delimited strings and lists or arrays, camelCase and underscore name conversion, parsing to
 * Integer or Long, cleanup of file names and keywords, and cent-to-yuan formatting. Most methods
 * first guard with isBlank or isEmpty and then return null or the input unchanged. The split-based
 * methods pass their separator to String.split, so the separator is read as a regular expression.
 */
package com.ralriro.tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 判断字符串为空<br>
	 * 字符串为null<br>
	 * 字符串的长度为0<br>
	 * 字符串是单个空格
	 * @param str 要验证的字符串
	 * @return true 如果为空，false 不为空
	 */
	public static boolean isEmpty(String str) {
		// Only null, "" and exactly one space count as empty, so two spaces or a tab are not
		// empty; use isBlank to treat any run of whitespace as empty.
		return str == null || "".equals(str) || " ".equals(str);
	}
	
	/**
     * Search a String to find if any of the passed characters are present.
     * 
     * @param str
     *            String to look through
     * @param searchChars
     *            Characters to find
     * @return -1 if no character found otherwise the first position found
     */
    public static int indexOfAny(String str, String searchChars) {
        // A null or empty value for either argument returns -1 before any scanning.
        if (str == null || str.length() == 0 || searchChars == null
                || searchChars.length() == 0) {
            return -1;
        }
        // The outer loop walks str, so the result is the earliest position in str, whatever order
        // searchChars has; for example "hello" with "ol" returns 2, the first 'l'.
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            for (int j = 0; j < searchChars.length(); j++) {
                if (searchChars.charAt(j) == ch) {
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * 将字符串转为Unicode编码表示
     * 
     * @param str
     * @return
     */
    public static String convert2Unicode(String str) {
        if (str == null) {
            str = "";
        }
        // Each char becomes six output chars, a backslash-u prefix plus four uppercase hex digits,
        // and a null input gives "".
        StringBuffer sb = new StringBuffer(1000);
        sb.setLength(0);

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append("\\u");

            /**
             * 获取两个字节中的高8位
             */
            int j = (c >>> 8);
            String tmp = Integer.toHexString(j);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp.toUpperCase());

            /**
             * 获取两个字节中的低8位
             */
            j = (c & 0xFF);
            tmp = Integer.toHexString(j);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp.toUpperCase());
        }
        return (new String(sb));
    }
    
    /**
     * 字符串不是空<br>
     * 等于isEmpty 取反
     * @param str 要验证的字符串
     * @return true 不为空，false 为空
     */
    
    public static final boolean isNotEmpty(String str) {
    	// Because isEmpty only rejects a single space, "  " with two spaces returns true here.
    	return !isEmpty(str);
    }
    /**
     * 连接字符串对象
     * @param objArr
     * @param str 分隔符
     * @return
     */
    public static final String join(Object[] objArr, String str) {
    	// A null array gives ""; the separator is added only between elements, so {1,2,3} with ","
    	// gives "1,2,3", and a null element is appended as "null".
    	StringBuffer ret = new StringBuffer();
    	if (objArr != null) {
    		int len = objArr.length;
    		for (int i = 0; i < len; i++) {
    			Object o =objArr[i];
    			ret.append(o);
    			if (i + 1 < len) {
    				ret.append(str);
    			}
    		}
    	}
    	return ret.toString();
    }
    /**
     * 连接字符串对象
     * @param objList
     * @param str 分隔符
     * @return
     */
    public static final String join(List<?>objList, String str) {
    	// Same as the array version, reading the list by index; a null list gives "".
    	StringBuffer ret = new StringBuffer();
    	if (objList != null) {
    		int len = objList.size();
    		for (int i = 0; i < len; i++) {
    			Object o =objList.get(i);
    			ret.append(o);
    			if (i + 1 < len) {
    				ret.append(str);
    			}
    		}
    	}
    	return ret.toString();
    }
    /**
     * 转换列表
     * @param string
     * @param s
     * @return
     */
    public static final ArrayList<Integer> toList(String string, String s) {
    	// Empty input returns null, not an empty list; tokens that fail Integer.parseInt are
    	// dropped silently, so "1,a,3" with "," gives [1,3].
    	ArrayList<Integer> list = null;
    	if (!isEmpty(string)) {
    		list = new ArrayList<Integer>();
    		String[] arr = string.split(s);
    		for (String _s:arr) {
    			try {
    				list.add(Integer.parseInt(_s));
    			} catch (Exception e) {
    				
    			}
    		}
    	}
    	return list;
    }
    /**
     * 判断一个字符是否为email
     * @param email 检测字符串
     * @return true email 
     */
    public static boolean isEmail(String email) {
		if (isEmpty(email)) {
			return false;
		} else {
			 Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		        Matcher m = p.matcher(email);
		        return m.matches();
		}
	}
    
    /**
     * 是否为手机号
     * @param str
     * @return
     */
    public static boolean isMobile(String str) { 
        if (null == str) { 
            return false; 
        }
        // Accepts exactly 11 digits whose first digit is 1.
        return str.matches("^1[0-9]{10}$"); 
    }
    
    /**
	 * An empty string will be considered blank!!
	 * 
	 * <pre>
	 * isBlank(null) = true;
	 * isBlank("") = true;
	 * isBlank(" ") = true;
	 * isBlank("Hello") = false;
	 * </pre>
	 */
	public static boolean isBlank(String str) {
		if (str == null)
			return true;
		int len = str.length();
		if (len == 0)
			return true;

		// Returns false at the first char that Character.isWhitespace rejects, so tabs and
		// newlines count as blank too.
		for (int i = 0; i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * An empty string will be considered blank!!
	 * 
	 * <pre>
	 * isNotBlank(null) = false;
	 * isNotBlank("") = false;
	 * isNotBlank(" ") = false;
	 * isNotBlank("Hello") = true;
	 * </pre>
	 */
	public static boolean isNotBlank(String str) {
		if (str == null)
			return false;
		int len = str.length();
		if (len == 0)
			return false;

		// Returns true at the first non-whitespace char; for any input this is the opposite of
		// isBlank.
		for (int i = 0; i < len; i++) {
			if (!Character.isWhitespace(str.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * 将异常栈转换成String
	 * @param e
	 * @return
	 */
	public static String exceptionToString(Throwable e) {
		// Stays "" when printing fails; a null e throws inside the try, is caught, and yields "".
		String s = "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			s = sw.toString();
		} catch (Throwable e1) {
		}
		return s;
	}

	/**
	 * xylOpen to xyl_open
	 * @param tfName
	 * @return
	 */
	public static String tfName2xylName(String tfName)
	{
		String s;
		if (isBlank(tfName))
		{
			s = null;
		}
		else
		{
			char[] chars = tfName.toCharArray();
			// Scanning starts at index 1, so a leading capital is not prefixed. Each uppercase
			// letter is replaced everywhere in the string by "_" plus its lowercase form;
			// "xylOpen" becomes "xyl_open".
			for (int i = 1; i < chars.length; i++)
			{
				char a = chars[i];
				if (a >= 'A' && a <= 'Z')
				{
					tfName = tfName.replaceAll("" + a, "_" + ("" + a).toLowerCase());
				}
			}
			// Lowercases the first char, so "XylOpen" becomes "Xyl_open" after the loop and then
			// "xyl_open".
			s = tfName.substring(0, 1).toLowerCase() + tfName.substring(1);
		}

		return s;
	}
	/**
	 * xyl_open to xylOpen
	 * @param xylName
	 * @return
	 */
	public static String xylName2tfName(String xylName)
	{
		String s;
		if (isBlank(xylName))
		{
			s = null;
		}
		else
		{
			char[] chars = xylName.toCharArray();
			// The chars array comes from the original string, so its positions do not shift as
			// replaceAll edits xylName. Each "_" plus the following char is replaced everywhere by
			// that char in uppercase; "xyl_open" becomes "xylOpen".
			for (int i = 1; i < chars.length; i++)
			{
				if (chars[i] == '_' && i + 1 < chars.length)
				{
					xylName = xylName.replaceAll("_" + chars[i + 1], ("" + chars[i + 1]).toUpperCase());
				}
			}
			// Strips any underscore left over, such as a trailing one or one at index 0, which the
			// loop skips; "_a" becomes "a".
			s = xylName.replaceAll("_", "");
		}

		return s;
	}

	/**
	 * 按utf-8解码URL
	 */
	public static String urlDecodeUTF8(String str) {
		try {
			// URLDecoder turns "+" into a space and %XX sequences into UTF-8 chars; if the
			// encoding is rejected, the input is returned unchanged.
			str = URLDecoder.decode(str, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}
	/**
	 * 将字符串按照给定的类转成对象
	 * @param s
	 * @param clz
	 * @return
	 */
	public static Object stringToObj(String s,Class<?> clz){
		// Integer and Long targets parse s and throw NumberFormatException on bad text; any class
		// other than Integer, String or Long yields null.
		Object o=s;
		if(Integer.class.equals(clz)){
			o=Integer.valueOf(s);
		}else if(String.class.equals(clz)){
			o=s;
		}else if(Long.class.equals(clz)){
			o=Long.valueOf(s);
		}else{
			o=null;
			s=null;
		}
		return o;
	}
	
	/**
	 * Unlike toList, a non-numeric element throws NumberFormatException instead of being skipped;
	 * a null array returns null.
	 */
	public static List<Long> stringArrToList(String[] strs){
		List<Long> result=null;
		if(strs==null){
			result=null;
		}else{
			result=new ArrayList<Long>();
			for(String each:strs){
				result.add(Long.parseLong(each));
			}
		}
		return result;
	}
	
	/**
	 * An empty list gives "" and a null list gives null; elements are joined with ",", and a null
	 * element appears as "null".
	 */
	public static String listToString(List<Long> list){
		String s=null;
		if(list==null){
			s=null;
		}else{
			StringBuilder buf=new StringBuilder();
			int size=list.size();
			for(int i=0;i<size;i++){
				Long each=list.get(i);
				buf.append(each);
				if(i!=(size-1)){
					buf.append(",");
				}
			}
			s=buf.toString();
		}
		return s;
	}
	
	public static Integer[] listToIntegerArr(List<Integer> list){
		Integer[] integers=null;
		if(list==null){
			integers=null;
		}else{
			int size=list.size();
			integers=list.toArray(new Integer[size]);
		}
		return integers; 
	}
	
	/**
	 * Each char maps to its UTF-16 code unit, so 'A' becomes 65.
	 */
	public static List<Integer> charToList(char[] cs){
		List<Integer> result=null;
		if(cs==null){
			result=null;
		}else{
			result=new ArrayList<Integer>();
			for(char c:cs){
				result.add((int) c);
			}
		}
		return result;
	}

	/**
	 * Unlike the one-argument listToString, an empty list returns null here; [1,2] with "-" gives
	 * "1-2".
	 */
	public static String listToString(List longs, String connChar) {
		String result=null;
		if(longs==null||longs.size()==0){ 
			result=null;
		}else{
			result=""+longs.get(0);
			for(int i=1;i<longs.size();i++){
				result=result+connChar+longs.get(i);
			}
		}
		return result;
	}
	
	/**
	 * Same joining, but each element is first passed through convert.getVal; a null convert also
	 * returns null.
	 */
	public static String listToString(List list,String connChar,IListToStringGetVal convert){
		String result=null;
		if(list==null||list.size()==0||convert==null){
			result=null;
		}else{
			result=""+convert.getVal(list.get(0));
			for(int i=1;i<list.size();i++){
				result=result+connChar+convert.getVal(list.get(i));
			}
			
		}
		return result;
	}

	/**
	 * Each value is offset from 'A', so 0 maps to A and 2 to C; the list [0,2] gives "[A,C]".
	 */
	public static String listToAnswerString(List<Long> list) {
		if(list!=null){
			StringBuilder buf=new StringBuilder();
			buf.append("[");
			char a='A';
			for(int i=0;i<list.size();i++){
				Long each=list.get(i);
				buf.append((char)(each.intValue()+a));
				if(i!=list.size()-1){
					buf.append(",");
				}
			}
			buf.append("]");
			return buf.toString();
		}else{
			return null;
		}
	}

	/**
	 * A blank str or split returns null. Each token goes through Long.valueOf, so a non-numeric or
	 * empty token, as in "1,,2", throws NumberFormatException.
	 */
	public static List<Long> stringToList(String str, String split) {
		List<Long> list=null;
		if(isBlank(str)||isBlank(split)){
			return list;
		}else{
			String[] args=str.split(split);
			list=new ArrayList<Long>();
			if(args!=null&&args.length>0){
				for(String s:args){
					list.add(Long.valueOf(s));
				}
			}
			return list;
		}
	}

	/**
	 * String.split drops trailing empty tokens, so "a,b," with "," gives [a,b].
	 */
	public static List<String> stringToListStr(String str, String split) {
		List<String> list=null;
		if(isBlank(str)||isBlank(split)){
			return list;
		}else{
			String[] args=str.split(split);
			list=new ArrayList<String>();
			if(args!=null&&args.length>0){
				for(String s:args){
					list.add(s);
				}
			}
			return list;
		}
	}

	/**
	 * 首字母大写
	 * @param str
	 * @return
	 */
	public static String firstCharUp(String str) {
		// Blank input, including null, is returned as is.
		if(!isBlank(str)){
			String result=str.substring(0,1).toUpperCase()+str.substring(1);
			return result;
		}else{
			return str;
		}
	}
	
	/**
	 * 首字母小写
	 * @param str
	 * @return
	 */
	public static String firstCharLower(String str) {
		if(!isBlank(str)){
			String result=str.substring(0,1).toLowerCase()+str.substring(1);
			return result;
		}else{
			return str;
		}
	}

	/**
	 * Throws when the digit string is empty or longer than len. Otherwise len zeros are prepended
	 * and the last len chars are kept; digits "1F" with len 4 become "00001F" and then "001F".
	 */
	public static String generateNumStr(Long val, Integer hex, Integer len) throws Exception {
		String hexOctString = BinHexOctUtils.hexOctString(val, hex);
		if (isEmpty(hexOctString) || len < hexOctString.length()) {
			throw new Exception("len<val hexOctString");
		}
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < len; i++) {
			sb.append("0");
		}
		sb.append(hexOctString);
		String allStr = sb.toString();
		return allStr.substring(allStr.length() - len);

	}

	public static String mockPhone(String phone) throws Exception {
		// An 11-digit number starting with 1 keeps its first 8 chars and masks the last 3, so
		// "13812345678" becomes "13812345***"; any other input is returned unchanged.
		if (isNotBlank(phone) && phone.length() == 11 && phone.startsWith("1")) {
			return phone.substring(0, 8) + "***";
		} else {
			return phone;
		}

	}

	/**
	 * 字符串转整形
	 * @param obj
	 * @return
	 */
	public static Integer stringToInteger(Object obj) {
		// Parses obj.toString(), so surrounding spaces or non-digits throw NumberFormatException;
		// only null maps to null.
		return obj==null?null:Integer.valueOf(obj.toString());
	}

	/**
	 * 字符串转长整形
	 * @param obj
	 * @return
	 */
	public static Long stringToLong(Object obj) {
		return obj==null?null:Long.valueOf(obj.toString());
	}
	
	/**
	 * 字符串转整形
	 * @param obj
	 * @return
	 */
	public static Integer stringToInteger(Object obj,int defaultVal) {
		// The default is used only for null; text that does not parse still throws.
		return obj==null?defaultVal:Integer.valueOf(obj.toString());
	}

	/**
	 * 字符串转长整形
	 * @param obj
	 * @return
	 */
	public static Long stringToLong(Object obj,long defaultVal) {
		return obj==null?defaultVal:Long.valueOf(obj.toString());
	}
	
	// 按UTF-16字节判断字符是否落在特定的私有区范围内,true为特殊字符
	public static boolean judgeIfSpecial(byte[] c) {
		boolean temp = false;
		// Lengths other than 2 or 4 give false. With filterEmoji's "unicode" encoding, one char
		// becomes 4 bytes, a byte-order mark followed by the big-endian code unit, which is why
		// the last two bytes are checked.
		if (c.length == 2 || c.length == 4) {
			byte[] b = new byte[2];
			if (c.length == 4) {
				b[0] = c[2];
				b[1] = c[3];
			} else {
				b[0] = c[0];
				b[1] = c[1];
			}
			// Each accepted high byte has its own upper bound for the low byte. Java bytes are
			// signed, so a low byte of 0x80 or more is negative and never falls in these ranges.
			if (b[0] == -32 || b[0] == -31 || b[0] == -30 || b[0] == -28
					|| b[0] == -27) {
				switch (b[0]) { 
				
				case (byte) -32: 
					if (b[1] >= 0x01 && b[1] <= 0x5A) 
					temp = true; 
					 
				break; 
				case (byte) -31: 
					if (b[1] >= 0x01 && b[1] <= 0x5A) 
					temp = true;
				break; 
				case (byte) -30: 
					if (b[1] >= 0x01 && b[1] <= 0x53) 
					temp = true; 
				break; 
				case (byte) -28: 
					if (b[1] >= 0x01 && b[1] <= 0x4C) 
					temp = true; 
				break; 
				case (byte) -27: 
					if (b[1] >= 0x01 && b[1] <= 0x37) 
					temp = true; 
				break;
				}
			}
		} 
		return temp;
	}
   
	/**
	 * 过滤emoji
	 * @param name
	 * @return
	 */
	public static String filterEmoji(String name){
		String realname=name;
		try {
			// Works one char at a time, so each half of a surrogate pair is checked on its own.
			char[] myBuffer = name.toCharArray();// 默认的英文与半角的过滤
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < name.length(); i++) {
				Character.UnicodeBlock ub = Character.UnicodeBlock.of(myBuffer[i]);
				// Basic Latin and half-width or full-width chars are kept without the byte check;
				// other chars are dropped only when judgeIfSpecial flags them.
				if (ub == Character.UnicodeBlock.BASIC_LATIN) 
					sb.append(myBuffer[i]); 
				else if (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) 
					sb.append(myBuffer[i]); 
				else if (judgeIfSpecial(String.valueOf(myBuffer[i]).getBytes(
							"unicode"))) 
					continue; 
				else
					sb.append(myBuffer[i]);
				} 
			realname = sb.toString();
		} catch (Exception e) {
		    // On any failure, including a null name, the exception is printed and the original
		    // name is returned.
		    System.out.println(e);
		}
		return realname;
		}

	/** 
	 * @param str : 原字符串 
	 * @param count : 结果字符串长度 
	 * @return : str截取前count个以后的字符串 
	 */ 
	public static String indexSubstring(String str,int count){
		// A blank str or a count below 1 gives null; longer strings are cut to count chars, so
		// ("abcdef",3) gives "abc".
		if(isBlank(str)||count<1){
			return null;
		}else{
			if(str.length()>count){
				str=str.substring(0, count);
			}
			return str;
		}
	}

	public static boolean isLongNum(String str) {
		try{
			// A null value also throws NumberFormatException here, so it returns false.
			Long.valueOf(str);
			return true;
		}catch(Exception e){
			return false;
		}
	}

	public static String urlRemoveGetParam(String url) {
		// Input that is blank or has no '?' is returned unchanged; otherwise the string is cut at
		// the first '?', so "a/b?x=1" becomes "a/b".
		if(isBlank(url)||(!url.contains("?"))){
			
		}else{
			try{
				int index=url.indexOf("?");
				url=url.substring(0,index);
			}catch(Throwable e){
			}
		}
		return url;
	}

	public static String formatFileName(String fileName) {
		if(isBlank(fileName)){
			// A blank name becomes the digits of System.nanoTime().
			fileName=Long.toString(System.nanoTime());
		}
		// Removes the listed ASCII and full-width punctuation, including dots, so "a.b" becomes
		// "ab"; if nothing is left, the nanoTime fallback is used again.
		fileName=fileName.replaceAll("[\\\\\"\\.`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？《》·]","");
		if(isBlank(fileName)){
			fileName=Long.toString(System.nanoTime());
		}
		return fileName;
	}
	
	public static String formatFileName(String fileName,int maxLen) {
		if(isBlank(fileName)){
			fileName=Long.toString(System.nanoTime());
		}
		// Also removes newlines and truncates to maxLen through indexSubstring, which returns null
		// when maxLen is below 1.
		fileName=fileName.replaceAll("[\\\\\"\\.`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？《》·]","").replaceAll("\n","");
		if(isBlank(fileName)){
			fileName=Long.toString(System.nanoTime());
		}
		return indexSubstring(fileName, maxLen);
	}

	public static String delBlanks(String str) {
		if(isNotBlank(str)){
			// Only ASCII spaces are removed; tabs and other whitespace stay.
			str=str.replaceAll(" ","");
		}
		return str;
	}
	//arrayStr 数组字符串 arraySplit分隔符号 targetStr目标字符串
	public static boolean contains(String arrayStr,String arraySplit,String targetStr){
		// A blank list or separator gives false, and a blank target gives true. Otherwise a token
		// must equal the target exactly, so ("1,2,3", ",", "2") is true and "12" does not match
		// "1"; an invalid separator regex is caught and gives false.
		if(isBlank(arrayStr)||isBlank(arraySplit)){
			return false;
		}else{
			if(isBlank(targetStr)){
				return true;
			}else{
				try{
					String[] arrays=arrayStr.split(arraySplit);
					for(String str:arrays){
						if(targetStr.equals(str)){
							return true;
						}
					}
				}catch(Throwable e){
				}
				return false;
			}
		}
	}
	/**
	 * 过滤关键字
	 * @param content 原字符串
	 * @param keywords 关键字
	 * @param keywordsSplit 关键字以什么做分隔
	 * @param targetWord 全部替换成什么字符串
	 * @return
	 */
	public static String filterKeyWord(String content,String keywords,String keywordsSplit,String targetWord){
		if(!isBlank(content)&&!isBlank(keywords)){
			// The keyword list is split by regex and then filtered by the array overload.
			String[] keywordsArray=keywords.split(keywordsSplit);
			content=filterKeyWord(content, keywordsArray, targetWord);
		}
		return content;
	}
	/**
	 * 过滤关键字替换词
	 * @param content 原字符串
	 * @param keywords 关键字
	 * @param targetWord 目标字符串
	 * @return
	 */
	public static String filterKeyWord(String content,String[] keywords,String targetWord){
		if(!isBlank(content)&&keywords!=null){
			for(String keyWord:keywords){
				// Each keyword is used as a regex and targetWord as a replacement string, where
				// "$" and backslash are special. Replacements apply in order to the previous
				// result, so a later keyword can match text that an earlier one inserted.
				content=content.replaceAll(keyWord, targetWord);
			}
		}
		return content;
	}
	public static boolean containKeyWord(String content,String keywords,String keywordsSplit){
		if(!isBlank(content)&&!isBlank(keywords)){
			String[] keywordsArray=keywords.split(keywordsSplit);
			return containKeyWord(content,keywordsArray);
		}else{
			return false;
		}
	}
	public static boolean containKeyWord(String content,String[] keywords){
		if(!isBlank(content)&&keywords!=null){
			for(String keyWord:keywords){
				// Uses a plain substring test rather than a regex, unlike filterKeyWord.
				if(content.contains(keyWord)){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * 转单位，分转元
	 * @param amount 单位是分
	 * @return
	 */
	public static String convertCentToYuan(Long amount){
		if(null==amount)
			amount = 0L;
		// A null amount is treated as 0 and gives "0.00"; 12345 gives "123.45". String.format uses
		// the default locale, which decides the decimal separator.
		return String.format("%.2f", Double.valueOf(amount.doubleValue()) / 100); 
	}
	
	/**
	 * 获得带¥符号的人民币转换后的元。
	 * @param amount
	 * @return
	 */
	public static String convertCentToYuanWithRmbSymbol(Long amount) {
		// Adds the ¥ sign in front of the two-decimal value, so null gives "¥0.00".
		return "¥"+convertCentToYuan(amount);
	}
}
