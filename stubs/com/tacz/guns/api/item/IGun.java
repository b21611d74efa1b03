// Stand-in for the TACZ guns mod's IGun: the gun item type.
package com.tacz.guns.api.item;

public interface IGun {
}
