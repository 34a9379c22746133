/*
 * Holds one options-menu entry: its id, buttonRes and titleRes, all set once by the constructor.
 */
package ir.tortetra.gonahankabire.item;

public class OptionInMenu
{
	public int id;
	public int buttonRes;
	public int titleRes;
	
	public OptionInMenu(int menu_id, int menu_buttonRes, int menu_titleRes)
	{
		id = menu_id;
		buttonRes = menu_buttonRes;
		titleRes = menu_titleRes;
	}
}
