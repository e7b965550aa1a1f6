/*
 * Immutable row data: the constructor fixes the title, icon id and counter once, and the class
 * offers only getters, so a changed count needs a new item.
 */
package com.eltalio.objects;

/**
 * One row of the navigation drawer: its title, icon and a counter (-1 where the row has none).
 */
public class ItemNavigationDrawer {

	private String titulo;
	private int icono;
	private int numberOfItems;

	public ItemNavigationDrawer(String titulo, int icono, int numberOfItems) {
		this.titulo = titulo;
		this.icono = icono;
		this.numberOfItems = numberOfItems;
	}

	public String getTitulo() {
		return titulo;
	}

	public int getIcono() {
		return icono;
	}

	public int getNumberOfItems() {
		return numberOfItems;
	}
}
