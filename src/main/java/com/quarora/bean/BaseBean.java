/*
 * Reflectively saves fields of the runtime subclass: each field it declares itself with a
 * ConfigBind whose key is non-empty and whose value is non-null goes to Configuration.putString
 * under that key.
 */
package com.quarora.bean;

import android.text.TextUtils;

import com.quarora.commons.config.ConfigBind;
import com.quarora.commons.config.Configuration;

import java.io.Serializable;
import java.lang.reflect.Field;

public class BaseBean implements Serializable{
	
	
	/**
	 * 保存bean中的数据
	 */
	public void saveConfiguration(){
		try {
			Class<?> clazz = getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				ConfigBind configBind = field.getAnnotation(ConfigBind.class);
				if(configBind!=null){
					String key = configBind.value();
					if(!TextUtils.isEmpty(key)){
						Object value = field.get(this);
						if(value != null){
							Configuration.putString(key, (String)value);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
