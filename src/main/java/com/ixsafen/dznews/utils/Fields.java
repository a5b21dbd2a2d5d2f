/*
 * Collects string keys for map and stored-value lookups, builds per-app refresh-time keys, and
 * searches a nested area tree. Each tree node is a Map holding areaCode, areaName, shortName,
 * parentAreaCode and an optional subAreas list of child maps. findAreaInfo matches nodes by code
 * and findAreaInfoByName by name, and both search depth first. On a match they copy the node's
 * fields into the caller's Area, which serves as the output, and return true.
 */
package com.ixsafen.dznews.utils;

import android.text.TextUtils;

import com.ixsafen.dznews.pojo.Area;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Fields {

	public final static String key="key";
	public final static String updateType="updateType";
	public final static String versionCode="versionCode";
	public final static String versionName="versionName";
	public final static String description="description";
	public final static String downUrl="downUrl";
	public final static String timeout="timeout";
	public final static String updateDate="updateDate";
	public final static String clientCheckTime="clientCheckTime";	
	

	public final static String id="id";
	public final static String areaName="areaName";
	public final static String shortName="shortName";
	public final static String curAreaCode="curAreaCode";
	public final static String curAreaName="curAreaName";

	public final static String areaCode="areaCode";
	public final static String parentAreaCode="parentAreaCode";
	public final static String subAreas="subAreas";

	public final static String index="index";
	public final static String canComment="canComment";
	public final static String linkedDataId="linkedDataId";
	public final static String outLink="outLink";
	public final static String list="list";
	public final static String like="like";
	public final static String hate="hate";
	
	public final static String a_id="a_id";
	public final static String a_imageUrl="a_imageUrl";
	public final static String a_title="a_title";
	public final static String a_fileUrl="a_fileUrl";
	public final static String a_note="a_note";
	public final static String a_menuUrl="a_menuUrl";
	public final static String a_menuName="a_menuName";
	public final static String a_showType="a_showType";
	
	public final static String data="data";
	
	public final static String title="title";
	public final static String url="url";
	public final static String imgUrl="imgUrl";
	public final static String videoUrl="videoUrl";
	public final static String newsType="newsType";
	
	public final static String commentCount="commentCount";
	public final static String shareUrl="shareUrl";
	public final static String userId="userId";
	public final static String appId="appId";
	
	public final static String mobile="mobile";
	public final static String email="email";
	public final static String note="note";
	public final static String pushStatus="pushStatus";
	public final static String msgid="msgid";
	
	public final static String loginInfo="loginInfo";
	public final static String projectId="projectId";
	
	public final static String fontSize="fontSize";

	public final static String LOCATION_BROADCAST = "com.ixsafen.dznews.locationBroadCast";
	
	/**
	 * For appId "a1" this gives "china_news_a1", which stays apart from the per-area form below.
	 */
	public static String chinaNewsFreshTimeKey(String appId){
		return String.format("china_news_%s",appId);
	}
	
	/**
	 * Joins the two values with an underscore, so appId "a1" and areaCode "c2" give "a1_c2".
	 */
	public static String newsFreshTimeKey(String appId,String areaCode){
		return String.format("%s_%s",appId,areaCode);
	}
	
	/**
	 * Every visited node must have a non-null areaCode String, because equals is called on it. A
	 * null areaCode argument matches nothing, so the whole tree is walked before false is
	 * returned. The first match in pre-order wins, and its children are not visited.
	 */
	public static boolean findAreaInfo(Map<String,Object> map,String areaCode,Area area){
    	String areacode = (String) map.get("areaCode");
    	if(areacode.equals(areaCode)){
			area.setAreaCode((String)map.get("areaCode"));
			area.setAreaName((String)map.get("areaName"));
			area.setShortName((String)map.get("shortName"));
			String parentAreaCode = (String) map.get("parentAreaCode");
			area.setParentAreaCode(parentAreaCode);
			// The parent code goes into the first empty slot among ParentId1, ParentId2 and
			// ParentId3. Once all three are set, it is not recorded.
			if(TextUtils.isEmpty(area.getParentId1())){
				area.setParentId1(parentAreaCode);
			}else if(TextUtils.isEmpty(area.getParentId2())){
				area.setParentId2(parentAreaCode);
			}else if(TextUtils.isEmpty(area.getParentId3())){
				area.setParentId3(parentAreaCode);
			}
			return true;
    	}else{
    		List<Map<String,Object>> subList = (List<Map<String, Object>>) map.get("subAreas");
    		String parentAreaCode = (String) map.get("areaCode");
    		// While the search descends, ParentAreaCode holds the code of the node being searched.
    		// A later match overwrites it with the matched node's own parentAreaCode.
    		area.setParentAreaCode(parentAreaCode);
    		if(subList != null && !subList.isEmpty()){
    			for (Map<String, Object> map1 : subList) {
    				
    				// Before each child is searched, this node's code goes into the first empty
    				// ParentId slot, by the same rule used on a match.
    				if(TextUtils.isEmpty(area.getParentId1())){
        				area.setParentId1(parentAreaCode);
        			}else if(TextUtils.isEmpty(area.getParentId2())){
        				area.setParentId2(parentAreaCode);
        			}else if(TextUtils.isEmpty(area.getParentId3())){
        				area.setParentId3(parentAreaCode);
        			}
    				
    				// Recursion goes as deep as the tree. The loop stops at the first child
    				// subtree that reports a match.
    				boolean flag = findAreaInfo(map1, areaCode, area);
    				if(flag){                         
    					return true;
    				}

    			}
    		}
    	}
		return false;
    }
	
	/**
	 * Uses the same walk and Area updates as findAreaInfo but compares areaName, so every visited
	 * node needs a non-null areaName. If names repeat across branches, the first node in pre-order
	 * with that name wins.
	 */
	public static boolean findAreaInfoByName(Map<String,Object> map,String areaName,Area area){
    	String areaname = (String) map.get("areaName");
    	if(areaname.equals(areaName)){
			area.setAreaCode((String)map.get("areaCode"));
			area.setAreaName((String)map.get("areaName"));
			area.setShortName((String)map.get("shortName"));
			String parentAreaCode = (String) map.get("parentAreaCode");
			area.setParentAreaCode(parentAreaCode);
			if(TextUtils.isEmpty(area.getParentId1())){
				area.setParentId1(parentAreaCode);
			}else if(TextUtils.isEmpty(area.getParentId2())){
				area.setParentId2(parentAreaCode);
			}else if(TextUtils.isEmpty(area.getParentId3())){
				area.setParentId3(parentAreaCode);
			}
			return true;
    	}else{
    		List<Map<String,Object>> subList = (List<Map<String, Object>>) map.get("subAreas");
    		String parentAreaCode = (String) map.get("areaCode");
    		area.setParentAreaCode(parentAreaCode);
    		if(subList != null && !subList.isEmpty()){
    			for (Map<String, Object> map1 : subList) {
    				
    				if(TextUtils.isEmpty(area.getParentId1())){
        				area.setParentId1(parentAreaCode);
        			}else if(TextUtils.isEmpty(area.getParentId2())){
        				area.setParentId2(parentAreaCode);
        			}else if(TextUtils.isEmpty(area.getParentId3())){
        				area.setParentId3(parentAreaCode);
        			}
    				
    				boolean flag = findAreaInfoByName(map1, areaName, area);
    				if(flag){                         
    					return true;
    				}

    			}
    		}
    	}
		return false;
    }
}
