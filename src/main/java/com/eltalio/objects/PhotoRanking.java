/*
 * A photo record extended with its score and its place in a ranking, serializable so lists of it
 * can travel in bundles, and ordered by score for sorting.
 */
package com.eltalio.objects;

import com.eltalio.sql.FrabPhotos;

import java.io.Serializable;

public class PhotoRanking extends FrabPhotos implements Serializable, Comparable<PhotoRanking>{
	private static final long serialVersionUID = 1L;
	private float score;
	private int ranking_position;
	
	public PhotoRanking(int id_photo, String url, int groupId, int userId, float score,
			int ranking_position, String title, String created_at, String filename){
		super(id_photo, url, title, userId, groupId, created_at, filename);
		this.ranking_position=ranking_position;
		this.score=score;
	}
	
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	
	public int getRanking_position() {
		return ranking_position;
	}

	public void setRanking_position(int ranking_position) {
		this.ranking_position = ranking_position;
	}

	@Override
	//Used to sort items
	public int compareTo(PhotoRanking another) {
		// Orders by descending score: a photo scored 4.5 compared with one scored 3.0 returns -1,
		// so higher scores sort first; equal scores return 0.
		return (score>another.score ? -1 : (score==another.score ? 0 : 1));
	}
}
