/*
 * Wraps UserMessageDao so callers load the user record and save its profile, goals and settings
 * through one object; each method forwards straight to the DAO.
 */
package com.syveria.healthrecoder.biz;

import android.content.Context;

import com.syveria.healthrecoder.db.UserMessageDao;
import com.syveria.healthrecoder.entity.UserMessage;

/** 用户信息的数据存储层
 */
public class SleepStore {
	private UserMessageDao store;
	/**
	 * @param context
	 */
	public SleepStore(Context context) {
		store = new UserMessageDao(context);
	}
	
	/**获取用户信息对象
	 * @return
	 */
	public UserMessage loadRecord(){
		return store.getUserMessage();
	}
	
	/**保存用户信息
	 * @param obj
	 */
	public void saveProfile(UserMessage obj){
		store.saveProfile(obj);
	}
	
	public void saveGoals(UserMessage obj){
		store.saveGoals(obj);
	}
	public void saveSettings(UserMessage userMessage){
		store.saveSettings(userMessage);
	}
	
}
