/*
 * Adds WcaModule to RoboGuice's modules and passes the built injector to IoC, so lookups through
 * IoC.resolve use the same bindings as field injection.
 */
package ch.teltalia.wca;

import ch.teltalia.wca.ioc.IoC;
import ch.teltalia.wca.ioc.WcaModule;

import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.List;

import roboguice.application.RoboApplication;

public class WCAApplication extends RoboApplication {
	 
	 @Override
	 protected void addApplicationModules(List<Module> modules) {
	     modules.add(new WcaModule());
	 }

	 @Override
	 protected Injector createInjector() {
	     Injector injector = super.createInjector();
	     IoC.setInjector(injector);
	     return injector;
	 }
}
