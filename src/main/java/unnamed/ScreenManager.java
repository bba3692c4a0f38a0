/*
 * Loads menu screens from packed binary resources and keeps them on a stack. loadConstants reads a
 * table of named, typed default attributes once, and loadMenu and readMenuItem use that table to
 * decode each screen's widget tree, sharing bitmaps, sprite sheets and fonts through image_cache.
 * pushMenu, loadPendingMenu and the "set" command push the current screen and queue the new one,
 * and updateMenu swaps the queued screen in only once the current screen's phase reaches 1. render
 * paints active stacked screens oldest first and the current screen last, while input goes only to
 * the current screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ScreenManager implements Displayable{

	public Game game;

	/**
	 * Screen that receives input and is painted last; it is replaced by queued_menu only inside
	 * updateMenu.
	 */
	public Screen current_menu ;
	/**
	 * Screen waiting for current_menu to reach phase 1 before it is shown.
	 */
	public Screen queued_menu;
	/**
	 * Keyed by image name; values are CacheEntry objects (bitmap, or font plus bitmap) or
	 * PackedImage sprite sheets, which is why readers check the type with instanceof.
	 */
	public Hashtable image_cache ;
	/**
	 * Earlier screens, with index 0 the oldest; popMenu and the "back" command restore from here.
	 */
	public Stack menu_stack ;

	public int screen_width ;
	public int screen_height ;
	/**
	 * Defaults and type table loaded by loadConstants; a property index read from a menu file
	 * selects an entry here, whose name and type decide how its value is decoded.
	 */
	private Attribute[] settings;
	
	public static boolean paused = false;
	public Bitmap bkg ;
	public boolean requested = false;
	
	public String next_menu_name;
	public int offset_tx ;
	public int offset_ty ;
	public int scroll_speed;

	// Variable-length integer: 7 bits per byte, lowest group first, high bit set while more bytes follow
	private static int readVarInt(DataInputStream f)
	{
		// Example: bytes 0x96 0x01 give 0x16 from the first byte, then 1 << 7 = 128 is added from
		// the last byte, for 150.
		int size = 0;
		int shift = 0;
		int b = 0;
		try {
			while(((b = f.readByte()) & 0x80) != 0)
			{
				size |= (b & 0x7f) << shift;
				shift+=7;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The final byte has its high bit clear, so it is added without masking; after four
		// continuation bytes the shift is 28, which lets a five-byte value reach the sign bit and
		// yield -1.
		return size |= b << shift;
	}

	/**
	 * Decodes one value whose wire form depends on the type name, and records that type on the
	 * attribute so readMenuItem can decode later overrides of the same property.
	 */
	private static Attribute readProperty(DataInputStream data, String name, String type){
		Attribute att = null;
		try {
			if (type.compareTo("string") == 0)				att = new Attribute(name, data.readUTF().intern());
			else if (type.compareTo("byte") == 0)	att = new Attribute(name, data.readByte());
			else if (type.compareTo("short") == 0)	att = new Attribute(name, data.readShort());
			else if (type.compareTo("int") == 0)	att = new Attribute(name, data.readInt());
			else if (type.compareTo("long") == 0) 	{
				// The eight bytes are consumed to stay aligned with the stream, but the value is
				// discarded.
				data.readLong();
				att = new Attribute(name);
			}
			else if (type.compareTo("number") == 0)	att = new Attribute(name, readVarInt(data));
			else if ((type.compareTo("bool") == 0)|| (type.compareTo("boolean") == 0))att = new Attribute(name, data.readBoolean());
			else {
				// Any unrecognised type reads no bytes and gets an empty string value.
				att = new Attribute(name,"");
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		att.type = type;
	return att;
	}
	

	public ScreenManager(Game game,int width, int height) {
		this.game = game;
		menu_stack = new Stack();
		screen_width = width;
		screen_height = height;
		loadConstants();
	}

	public final void loadConstants(){
		image_cache = new Hashtable(20);
		try {
			// The stream starts with the list of type names, then the settings, each of which is a
			// name, a one-byte index into that list, and a value.
			PackedResourceStream file = new PackedResourceStream(67);
	
			DataInputStream data = new DataInputStream(file);
	
			String[] typeNames = new String[readVarInt(data)];
			for (int i = 0; i < typeNames.length; i++)
				typeNames[i] = data.readUTF().intern();
	
	
			settings = new Attribute[readVarInt(data)];
			for (int i = 0; i < settings.length; i++){
				String name = data.readUTF().intern();
				byte typeIndex = data.readByte();
				settings[i] = readProperty(data,name,typeNames[typeIndex]);
			}
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	public  Screen createMenu(String title){
		return new Screen(this);
	}

	public final Screen loadMenu(String title){
		Screen menu = createMenu(title);
		menu.title = title;
		// The screen is offset by the full screen size before any items are added, and onHide runs
		// only after a complete, successful load.
		menu.onResume();
		menu.offsetX = screen_width;
		menu.offsetY = screen_height;

		Vector items = new Vector();

		int id = Game.resourceId(title+".bin");
		try {

			PackedResourceStream file = new PackedResourceStream(id);

			DataInputStream data = new DataInputStream(file);

			menu.screenWidth = readVarInt(data);
			menu.screenHeight = readVarInt(data);

			int item_cnt = readVarInt(data);
			for (int i = 0; i < item_cnt; ++i)
			{
				Widget item = readMenuItem(data, menu, settings, null);
				items.addElement(item);
			}
			menu.items = new Widget[items.size()];
			// Positions are updated only once every top-level item and its subtree have been read.
			for (int i = 0; i < items.size(); ++i)
			{
				Widget item = (Widget) items.elementAt(i);
				item.updatePosition();
				menu.items[i] = item;
			}
			data.close();
			menu.onHide();
		}
		catch(Exception e){ e.printStackTrace();}
		// Re-applies focus to whichever selectable item readMenuItem picked, after positions are
		// final.
		if(menu.focusedWidget != null) menu.focusedWidget.propagateFocus();
		return menu;
	}

	/**
	 * Reads one widget depth first: its property overrides, its image, font or sprite sheet, and
	 * then its children, which recurse with this widget as parent.
	 */
	private Widget readMenuItem(DataInputStream data, Screen owner, Attribute[] settings, Widget parent){
		Widget item = new Widget("");
		item.screen = owner;
		item.parent = parent;
		int index = -1;
		// Every widget starts with all default settings, so the stream only needs to carry the
		// properties that differ.
		for (int i = 0; i < settings.length; ++i)
		{
			Attribute att = settings[i];
			item.applyAttribute(att);
		}
		
		// A property index list is ended by the varint value -1.
		while((index = readVarInt(data)) !=  -1){
			Attribute prop = settings[index];
			item.applyAttribute(readProperty(data, prop.name, prop.type));
		}
		// With no image name the type becomes -1, so none of the cases below apply.
		if (item.imageName.length() == 0){
			item.type = -1;
		}

		switch (item.type){
		case 0: {
			// Looks in the shared cache first, then in the screen's own itemCache, and only loads
			// from resources on a miss; new loads go into the shared cache.
			if (image_cache.get(item.imageName) instanceof CacheEntry)
			{
				item.bitmap = ((CacheEntry) image_cache.get(item.imageName)).bitmap;
				break;
			}

			if (owner.itemCache.containsKey(item.imageName))
			{
				item.bitmap = ((CacheEntry) (owner.itemCache.get(item.imageName))).bitmap;
				break;
			}

			int imageId = Game.resourceId(item.imageName + ".png");
			System.out.println("loading image : "+item.imageName +" returned : "+imageId);

			item.bitmap = PackedResourceStream.loadImage(imageId);
			
			image_cache.put(item.imageName, new CacheEntry(item.bitmap));
			break;
			
		
		}
		case 1:
		case 5:
			{
				
				// Sprite sheets are cached as the PackedImage itself, not wrapped in a CacheEntry.
				if (image_cache.get(item.imageName) instanceof PackedImage)
				{
					item.spriteSheet = (PackedImage) image_cache.get(item.imageName);
					break;
				}

				int pngId = Game.resourceId(item.imageName + ".png");
				int pckId = Game.resourceId(item.imageName + ".pck");
				System.out.println("loading image : "+item.imageName );
				System.out.println("PNG : "+pngId +" PCK : "+pckId);
				item.spriteSheet = new PackedImage(pngId , pckId);
				image_cache.put(item.imageName, item.spriteSheet);
				break;
			
			}
		case 2:
		case 3:
		case 4:
		{
			// A font entry is stored together with its bitmap; on a load failure the widget keeps
			// no font and reading continues with its children.
			if (image_cache.containsKey(item.imageName))
			{
				item.font = ((CacheEntry) (image_cache.get(item.imageName))).font;
				break;
			}

		try {
				int bitmap_id = Game.resourceId(item.imageName + ".png");
				int font_id = Game.resourceId(item.imageName + ".rff");

				byte[] fontBytes = PackedResourceStream.loadBytes(font_id);

				item.bitmap = PackedResourceStream.loadImage(bitmap_id);

				item.font = new FontHandle(Storage.packFontData(item.bitmap, fontBytes));

				image_cache.put(item.imageName, new CacheEntry(item.font, item.bitmap));
				break;
			} catch (Exception e) {
				System.out.println("error in menu "+owner.title);
				System.out.println("with image "+item.imageName);
			}
		}
		}
		// The child count comes after the widget's own data, so children must be read in this
		// order.
		int child_cnt = readVarInt(data);
		for (int i = 0; i < child_cnt; ++i)
		{
			Widget child = readMenuItem(data, owner, settings, item);
			item.children.addElement(child);
			item.properties.put(child.name, child);
		}

		// The first widget to use a name keeps it; because children are registered during the
		// recursion above, a child wins over a parent that has the same name.
		if (!owner.itemsByName.containsKey(item.name))
			owner.itemsByName.put(item.name, item);

		// The first visible selectable item (all parents visible) receives the focus
		if (item.type == 5)
			if (owner.focusedWidget == null)
			{
				// Parents have already applied their own properties before recursing, so their
				// visibility is final by this point.
				boolean active = item.visible;
				Widget cur = item.parent;
				while (cur != null)
				{
					if (!cur.visible)
					{
						active = false;
						break;
					}
					cur = cur.parent;
				}

				if (active)
				{
					owner.focusedWidget = item;
					item.propagateFocus();
				}
			}
		return item;
	}

	/**
	 * When a screen is showing, the newly loaded one is queued behind it and appears only once
	 * updateMenu sees phase 1; otherwise pushMenu shows it at once.
	 */
	public  final void loadPendingMenu () {
		Screen nextScreen = loadMenu(next_menu_name);
		if (current_menu != null)
		{
			menu_stack.push (current_menu);
			queued_menu = nextScreen;
			current_menu.markItemsPending();
		}
		else pushMenu(nextScreen);
		next_menu_name = null;
	}
	
	public final void requestScreen (String screen){
		// "ingame" loads at once; any other name waits in next_menu_name until loadPendingMenu
		// reads it, while the current screen is put into phase 2 and stops updating.
		if (screen.equals("ingame")) {
			next_menu_name = screen;
			loadPendingMenu();
			return;
		}
		next_menu_name = screen;
		requested = false;
		if (current_menu != null){
			current_menu.needsUpdate = false;
			current_menu.phase = 2;
		}
	}
	
	/**
	 * Opening the "pause" screen sets the static paused flag.
	 */
	public final void pushMenu (Screen screen)
	{
		if ("pause".equals(screen.title))
			paused = true;
		
		System.out.println("Setting " + screen.title);
		if ((current_menu != null))
		{
			current_menu.markItemsPending();
			menu_stack.push(current_menu);
			queued_menu = screen;
		}
		else{
			current_menu = screen;
			current_menu.onShow();
			current_menu.resetItems();
		}
	}

	public final void popMenu ()
	{
		// With an empty stack this does nothing, so the root screen is never removed.
		if (menu_stack.size() > 0){
			current_menu.onPause();
			current_menu = (Screen) menu_stack.pop();
			current_menu.onShow();
			current_menu.resetItems();
		}
	}

	public final void updateMenu (int dt) {
		if (current_menu != null)
		{
			current_menu.update(dt);
			// a screen may have left the manager in its update
			boolean canSwitch = (current_menu != null && current_menu.phase == 1);
			if ((queued_menu != null) && canSwitch)
			{
				current_menu = queued_menu;
				current_menu.onShow();
				current_menu.resetItems();
				queued_menu = null;
			}
		}
	}

	public void render(Graphics2 g) {
		for (int i = 0; i < menu_stack.size(); ++i){
			Screen screen = (Screen)menu_stack.elementAt(i);
			// Stacked screens paint only while active, beneath the current one.
			if (screen.active) screen.paint(g, 0, 0, 255); 
		}
		if (current_menu != null)
			current_menu.paint(g, 0, 0, 255); 
	}

	public final void handleInput(InputEvent event)
	{
		
		if (current_menu != null)
			current_menu.handleKey(event);
	}

	/**
	 * Runs each comma-separated command in order. The screen gets the first chance to handle a
	 * command, and "play" or "exit" returns at once, skipping any commands after it.
	 */
	public final boolean runCommands(final Screen owner, final Widget source, final String commandString){
		
		boolean handled = false;
		// Split the comma-separated command list
		int commandCount = 1;
		// Counts commas that are neither at index 0 nor the last character: "back,set main" gives
		// 2 commands and "a," gives 1.
		int commaIndex = commandString.indexOf(',');
		while (commaIndex > 0 && commaIndex < commandString.length() - 1){
			commaIndex = commandString.indexOf(',',commaIndex + 1);
			commandCount++;
		}
		String[] commands = new String[commandCount];
		int startIndex = 0;
		int endIndex = commandString.indexOf(',');
		if (endIndex == -1) endIndex = commandString.length();
		for (int i = 0; i < commands.length; i++)
		{
			commands[i] = commandString.substring(startIndex, endIndex);
			startIndex = endIndex + 1;
			endIndex = commandString.indexOf(',',startIndex);
			if (endIndex == -1)
				endIndex = commandString.length();
		}
		
		for (int i = 0; i < commands.length; i++)
		{
			String command = commands[i];
			if(owner.handleCommand(source, command)) {
				handled = true;
				continue;
			}
			if (command.compareTo("play") == 0)
				return true;
			if (command.compareTo("exit") == 0)
				return true;
			else if (command.startsWith("back"))
			{
				// "back name" skips the five characters of "back " and pops until a screen titled
				// name is current or the stack is empty, pausing each discarded screen; that
				// screen is reset but not shown again with onShow.
				if (command.length() > 5)
				{
					String name = command.substring(5);
					while (menu_stack.size() > 0)
					{
						if (current_menu.title.compareTo(name) == 0)
							break;
						current_menu.onPause();
						current_menu = (Screen) menu_stack.pop();
					}
					current_menu.resetItems();
				}
				else popMenu();
				handled = true;
				continue;
			}
			
			else if (command.startsWith("set "))
			{
				Screen screen = loadMenu(command.substring(4));
				pushMenu(screen);	
				handled = true;
				continue;
			}


			else if (command.startsWith("toggle "))
			{
				Widget item = (Widget) owner.itemsByName.get(command.substring(7));
				if (item != null)
				{
					if (item.dismissed) item.reveal();
					else item.dismiss();
				}
				handled = true;
				continue;
			}

			else if (command.startsWith("select "))
			{
				Widget item = (Widget) owner.itemsByName.get(command.substring(7));
				if (item != null)
				{
					// Focus moves to the named widget and the previously focused one is
					// remembered; a hidden target is pushed onto the screen with pushWidget. This
					// branch does not mark the command as handled.
					item.previousWidget = owner.focusedWidget;
					if (owner.focusedWidget != null) owner.focusedWidget.clearFocus();
					item.propagateFocus();
					owner.focusedWidget = item;
					if (!item.visible) owner.pushWidget(item);
				}
				continue;
			}
			
			else if (command.compareTo("activate") == 0)
			{
				// Runs the focused widget's navSelect commands recursively, so a focused widget
				// must exist.
				runCommands(owner,owner.focusedWidget,owner.focusedWidget.navSelect);
			}
			
			else if(command.startsWith("scroll_x ")){
				Game.scrollBy(Integer.parseInt(command.substring(9)));
			}
			
			else if(command.startsWith("scroll_y ")){
				// Only the vertical scroll stores the result of scrollBy, as the source widget's
				// scroll velocity.
				source.scrollVelocity = Game.scrollBy(Integer.parseInt(command.substring(9)));
			}

		}
		return handled;
	}
	
	
	
	public final void preloadHubMaps(){
		preloadImage("hub_map-1");
		preloadImage("hub_map-2");
		preloadImage("hub_map-3");
		preloadImage("hub_map-5");
		preloadImage("hub_map-4");
		preloadImage("hub_map-6");
		preloadImage("hub_map-7");
		preloadImage("hub_map-8");
		preloadImage("hub_map-9");
		preloadImage("hub_map-10");
		preloadImage("hub_map-11");
		preloadImage("hub_map-12");
		preloadImage("hub_map-13");
		preloadImage("hub_map-14");
		preloadImage("hub_map-chernobyl");
		preloadImage("hub_map-moon");
		preloadImage("hub_map-atlantic");
		preloadImage("hub_map-dc");
		preloadImage("hub_map-chicago");
		preloadImage("hub_mapbacker");
	}
	
	/**
	 * Names with a negative resource id are skipped; loaded bitmaps are cached as CacheEntry so
	 * readMenuItem's type-0 lookup finds them.
	 */
	private void preloadImage(String name){
		int imageId = Game.resourceId(name+".png");
		if (imageId >= 0) {
			Bitmap bitmap = PackedResourceStream.loadImage(imageId);
			image_cache.put(name,new CacheEntry(bitmap));
		}
	}
	
}
