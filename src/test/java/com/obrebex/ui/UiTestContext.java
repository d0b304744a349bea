package com.obrebex.ui;

import com.obrebex.Application;
import com.obrebex.engine.AppContext;
import com.obrebex.locale.LocaleProfile;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The context of an open project as the new-project wizard leaves it: the program's
 * language, its default number format and an empty document.
 */
public class UiTestContext {

	public static AppContext create() throws Exception {
		Method initLocale = Application.class.getDeclaredMethod("initLocale");
		initLocale.setAccessible(true);
		initLocale.invoke(null);
		AppContext context = new AppContext();
		context.locale = new LocaleProfile(Application.getStrings().getIndex());
		context.data.midiConfig = context.locale.createFormatSettings(context);
		new XmlDocument(context, new ByteArrayInputStream(new byte[0]));
		return context;
	}

	/** A private field of a page, the way its own code reaches it. */
	public static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
