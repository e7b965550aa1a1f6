package com.eltalio.objects;

/**
 * Pairs a group id with a count of new photos; values are stored as given, without checks.
 */
public class NewPhotosOfGroup {
	
	private int idGroup;
	private int numberOfNewPhotos;
	
	public NewPhotosOfGroup(int idGroup, int numberOfNewPhotos){
		this.idGroup = idGroup;
		this.numberOfNewPhotos = numberOfNewPhotos;
	}
	
	/**
	 * @return the idGroup
	 */
	public int getIdGroup() {
		return idGroup;
	}
	/**
	 * @param idGroup the idGroup to set
	 */
	public void setIdGroup(int idGroup) {
		this.idGroup = idGroup;
	}
	/**
	 * @return the numberOfNewPhotos
	 */
	public int getNumberOfNewPhotos() {
		return numberOfNewPhotos;
	}
	/**
	 * @param numberOfNewPhotos the numberOfNewPhotos to set
	 */
	public void setNumberOfNewPhotos(int numberOfNewPhotos) {
		this.numberOfNewPhotos = numberOfNewPhotos;
	}

}
