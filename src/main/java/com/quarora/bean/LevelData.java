/*
 * Holds private level and text strings behind null-safe getters: a null level reads as 0 and null
 * text as empty, while a non-numeric level makes getIntLevel throw NumberFormatException.
 */
package com.quarora.bean;

import java.io.Serializable;

public class LevelData implements Serializable {
		public String toString(){
			return "LevelData: {level: "+ level + ", text: "+ text +"}\n";
		}
		
		private String level;
		
		public int getIntLevel() {
			return level == null ? 0 : Integer.parseInt(level);
		}
		public String getText() {
			return text == null ? "" : text;
		}
		private String text;

}
