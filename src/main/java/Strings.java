/*
 * Supplies UI text by key. The constructor cuts the device locale to two lowercase letters, keeps
 * "ru" and maps anything else or a missing property to "en", then fills a table of Russian texts
 * keyed by their English wording. get returns the key itself for English and the table entry for
 * Russian.
 */
import java.util.Hashtable;

public class Strings {
	public String locale;
	private Hashtable table = new Hashtable();

public Strings() {
	locale = System.getProperty("microedition.locale");
	if (locale != null) locale = locale.substring(0, 2).toLowerCase(); else locale="en";
	if (locale.compareTo("ru")!=0) locale="en"; else locale="ru";
	table.put("Dracula", "Дракула");
	table.put("Continue", "Продолжить");
	table.put("New Game", "Новая Игра");
	table.put("Help", "Помощь");
	table.put("About", "О Программе");
	table.put("Exit", "Выход");
	table.put("Back", "Назад");
	table.put("loading...", "загружается...");
	table.put("Difficult", "Сложность");
	table.put("Easy", "Легко");
	table.put("Normal", "Нормально");
	table.put("Hard", "Тяжело");
	table.put("Options", "Настройки");
	table.put("Melody", "Мелодия");
	table.put("Sounds", "Звуки");
	table.put("Vibration", "Вибрация");
	table.put("top", "верхний");
	table.put("floor", "этаж");
	table.put("congratulate!", "поздравляем!");
	table.put("Menu", "Меню");
}


public String get(String key) {
	String s;
	if (locale=="ru") s=(String)table.get(key); else s=key;
	// A key with no Russian entry shows as ### rather than null.
	if (s==null) s="###";
	return s;
}

}
