/*
 * Finds the classes in one package that can be assigned to a given class or interface and
 * instantiated, and returns them in an ObjectArray. getImplementations turns the package name into
 * a resource path and asks the class loader of spec for its URL. It then reads either the entries
 * of the jar behind that URL or the .class files in the matching directory. processAndAddPath
 * turns each candidate path into a class name, and processClass loads, tests and instantiates it,
 * so only classes that pass every check are pushed.
 */
package HR.beldelix;

import HR.welnezo.ObjectArray;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class DetectClasses {
	private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";

	private DetectClasses(){

	}
	
	private static FilenameFilter getFilterIsClass(){
		FilenameFilter ff = new FilenameFilter(){
			public boolean accept(File dir, String name){
				return name.toLowerCase().endsWith(".class");
			}
		};
		return ff;
	}
	/**
	 * Returns the class only when it is assignable to spec and a no-argument instance can be
	 * created; abstract classes and interfaces fail with InstantiationException and give null.
	 * Errors other than NoClassDefFoundError are not caught and reach the caller.
	 */
	private static Class processClass(Class spec, String className, boolean verbose){
		Class imp = null;

		if(verbose)Util.errnocr("Class : "+Util.padString(className+" ...", 40)+"\t: ");
		
		try {
			// this call can throw noclassdeffound
			imp = Class.forName(className, false, spec.getClassLoader());
			// avoid those that don't implement the right interface
			if(spec.isAssignableFrom(imp)){
				// this call can throw instantiationexception
				Object created = imp.newInstance();
				if(verbose)Util.err("Created : "+created);
				return imp;
			} else {
				if(verbose)Util.err("Not compatible");
			}

		}catch(NoClassDefFoundError nf){
			if(verbose)Util.err(nf);
		}catch(InstantiationException ie){
			if(verbose)Util.err("Could not instantiate");
		}catch(IllegalAccessException ia){
			if(verbose)Util.err(ia);
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private static void processAndAddPath(ObjectArray arr, Class spec, Package implPack, String impPath, boolean verbose){	
		// Takes the text between the last '/' and the last '.', so "HR/valbefen/Foo.class" becomes
		// Foo in implPack.
		String className = implPack.getName()+"."+(impPath.substring(impPath.lastIndexOf('/')+1, impPath.lastIndexOf('.')));
		Class imp = processClass(spec, className, verbose);
		if(imp != null){
			arr.push(imp);
		}
	}		

	public static ObjectArray getImplementations(Class spec, Package implPack, boolean verbose)
	throws IOException
	{	
		ObjectArray arr = new ObjectArray(true);		

		ClassLoader cl = spec.getClassLoader();	
		String location = implPack.getName().replace('.', '/')+"/";
		URL packageURL = cl.getResource(location);
		// look in jars
		URLConnection conn = null;		
		conn = packageURL.openConnection();
		
		if(conn instanceof JarURLConnection){
			JarFile jar = ((JarURLConnection)conn).getJarFile();
			for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
				JarEntry je = (JarEntry)e.nextElement();
				String path = je.getName(); 
				if(path.startsWith(location)){
					if(getFilterIsClass().accept(null, path)){
						processAndAddPath(arr, spec, implPack, path, verbose);
					}
				}
			}
			return arr;
		}
	   // else looks at directory
		File packageDir = new File(URI.create(packageURL.toString())); 
		if(packageDir.exists()) {
			File[] fs = packageDir.listFiles(getFilterIsClass());
			if(fs != null){
				for(int i=0; i<fs.length; i++){
					processAndAddPath(arr, spec, implPack, fs[i].toURL().getPath(), verbose);
				}
			}
		} else {
			Debug.out(""+packageDir+" does not exist");
		}
		return arr;
	}	
}
