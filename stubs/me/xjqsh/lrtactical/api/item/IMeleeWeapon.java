// Stand-in for the LR Tactical mod's IMeleeWeapon: the melee weapon item type.
package me.xjqsh.lrtactical.api.item;

public interface IMeleeWeapon {
}
