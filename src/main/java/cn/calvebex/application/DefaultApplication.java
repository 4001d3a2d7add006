/*
 * Prepares AppContext at application start, before any component uses it: it stores the
 * application context, registers icon font modules, loads URL mappings from the url.properties
 * asset, and restores the logged-in account id. The context is set first because AppContext's lazy
 * getters build their helpers from it.
 */
package cn.calvebex.application;

import cn.calvebex.entity.Account;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.joanzapata.iconify.fonts.IoniconsModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.joanzapata.iconify.fonts.MeteoconsModule;
import com.joanzapata.iconify.fonts.SimpleLineIconsModule;
import com.joanzapata.iconify.fonts.TypiconsModule;
import com.joanzapata.iconify.fonts.WeathericonsModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import org.litepal.LitePalApplication;

public class DefaultApplication extends LitePalApplication {

	static Map<String, String> urlMapping;

	@Override
	public void onCreate() {
		super.onCreate();
		
		AppContext.getInstance().context = getApplicationContext();
		
		initIconify();
		
		loadUrlConfig();

		// When Account.getLoginedUser returns a user, its account restores the login; otherwise
		// accountid stays null and isAccountLogin reports false.
		Account loginUser = Account.getLoginedUser();
		if (loginUser != null){
			AppContext.getInstance().accountid = loginUser.getAccount();
		}
		
	}

	private void loadUrlConfig() {
		InputStream is = null;
		AppContext ctx = AppContext.getInstance();
		try {
			is = this.getAssets().open("url.properties");

			Properties prop = new Properties();
			prop.load(is);
			Enumeration<?> names = prop.propertyNames();
			// Every property, server and image_server included, is copied into the URL mapping.
			while(names.hasMoreElements()){
				String name = names.nextElement().toString();
				String url = prop.getProperty(name);
				ctx.urlMapping.put(name, url);
			}
			
			String server = prop.getProperty("server");
			// A missing server key leaves appServerHost unchanged, while imageServerHost is
			// overwritten even when the property is absent.
			if(server!=null){
				ctx.appServerHost = server;
			}
			String image_server = prop.getProperty("image_server");
			ctx.imageServerHost = image_server;
		} catch (IOException e) {
			// If opening or loading fails, the loop never runs, so no mappings or hosts are set;
			// the error is only printed.
			e.printStackTrace();
		}finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initIconify() {
		Iconify.with(new FontAwesomeModule())
		.with(new EntypoModule())  
		.with(new TypiconsModule())
		.with(new MaterialModule())  
		.with(new MaterialCommunityModule())    
		.with(new MeteoconsModule())   
		.with(new WeathericonsModule())   
		.with(new SimpleLineIconsModule())    
		.with(new IoniconsModule());
	}

}
