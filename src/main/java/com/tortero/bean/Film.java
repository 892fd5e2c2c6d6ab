/*
 * Holds a movie list response: count, next and the result entries. Each entry is a movie with
 * posters and score, plus an isSelected flag that starts false.
 */
package com.tortero.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Film implements Serializable{
	public int count;
	public String next;
	public ArrayList<Result> results;
	public class Result implements Serializable{
		public String id;
		public String title;
		public String delta_day;
		public String score;
		public String optional_movie_status;
		public String poster;
		public String vertical_poster;
		public boolean isSelected;
	}
}
