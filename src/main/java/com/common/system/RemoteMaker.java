/*
 * Builds a dynamic proxy for an interface whose calls are turned into a method name plus argument
 * array and handed to a RemoteCaller exported over RMI around a target object. make creates a
 * RemoteInvocationHandler, which constructs and exports a RemoteCallerImpl for the target. The
 * proxy then sends each invocation through invoke to call. call picks a public method of the
 * target by name, argument count and runtime argument types, invokes it reflectively and rethrows
 * whatever the target threw.
 */
package com.common.system;

import java.io.Serializable;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 * Wraps an object in a proxy whose calls are forwarded through a
 * {@link RemoteCaller} exported over RMI.
 */
public class RemoteMaker {
	
	public static final Logger LOG = Logger.getLogger(RemoteMaker.class);
	
	/**
	 * RemoteCaller: interface for calling remote method 
	 */
	public static interface RemoteCaller extends Remote {
		
		/**
		 * Callers pass the method name and boxed arguments; a null array means no arguments.
		 */
		public Object call(String methodName, Object[] args) throws Throwable;
		
	}
	
	public static class RemoteCallerImpl extends UnicastRemoteObject implements RemoteCaller {
		
	    private static final long serialVersionUID = 2230293180252226980L;
	    
        private Object obj;
        
        private Method[] methods;
        
        protected RemoteCallerImpl(Object obj) throws RemoteException {
            // Port 0 lets the RMI runtime choose an anonymous port when exporting this object.
            super(0);
            
            this.obj = obj;
            // getMethods yields public methods only, inherited ones included, so non-public
            // methods can never be reached through call.
            methods = obj.getClass().getMethods();
        }
        
        public Object call(String methodName, Object[] args) throws Throwable{
            for (Method method : methods) {
                Class[] types = method.getParameterTypes();
                // a null argument array stands for a call without arguments
                if (! ((methodName.equals(method.getName()))
                      && (args == null ? types.length == 0
                        : types.length == args.length))) {
                    continue;
                }
                
                boolean paramMatch = true;
                if (types.length > 0) {
                    for (int idx = 0; idx < types.length; idx++) {
                        if (args[idx] == null) {
                            // a null argument matches any parameter,
                            // so there's no need to check
                            continue;
                        }
                        // arguments arrive boxed: match them to the wrapper of a primitive parameter
                        if (! MethodType.methodType(types[idx]).wrap().returnType().isInstance(args[idx])) {
                            paramMatch = false;
                            break;
                        }
                    }
                }
                
                if ( !paramMatch )
                    continue ;
                try {
                    return method.invoke(obj, args);
                }   catch (InvocationTargetException ex)    {
                    LOG.error("error invkoing method {"+method+"}", ex);
                    // Unwrapping rethrows the target's own exception, so the proxy caller sees it
                    // rather than the reflection wrapper.
                    throw ex.getTargetException();
                }   catch (Exception e) {
                    // Other reflective failures, such as access errors, are only logged, and the
                    // loop goes on to the next candidate method.
                    LOG.error("unknown error invkoing method {"+method+"}", e);
                }
            }
            
            // Reached when no candidate matched or every matching invoke failed outside the
            // target; each argument is listed via toString, as in 'a', '1'.
            StringBuffer mesg = new StringBuffer(512);
            mesg.append("Unable to find the method '");
            mesg.append(methodName);
            mesg.append("' accepting ");
            if ((args != null) && (args.length > 0)) {
                mesg.append("arguments '");
                mesg.append(args[0]);
                mesg.append("'");
                for (int i=1;i<args.length;i++) {
                    mesg.append(", '");
                    mesg.append(args[i]);
                    mesg.append("'");
                }
            } else {
                mesg.append("no arguments");
            }
            mesg.append(" for object: ");
            mesg.append(obj);
            throw new IllegalArgumentException(mesg.toString());
        }
	}
		
	public static class RemoteInvocationHandler implements InvocationHandler, Serializable {
		private static final long serialVersionUID = 2230293180252226981L;

	    private RemoteCaller remoteCaller;
	    
	    /**
	     * The target is exported during construction; on RemoteException remoteCaller stays null
	     * and only the log records it.
	     */
	    public RemoteInvocationHandler(Object obj) {
	        try {
                remoteCaller = new RemoteCallerImpl(obj);
                System.setProperty("java.rmi.server.codebase", "file:///home/appuser/");
            } catch (RemoteException e) {
                LOG.error("error when initiating RemoteInvocationHandler",e);
            }
	    }
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			try {
                // Only the name is forwarded, so the proxy's declared parameter types play no part
                // in choosing the target method.
                return remoteCaller.call(method.getName(), args);
            } catch (RemoteException e) {
                // The new exception keeps the original as its cause while naming the method that
                // failed.
                throw new RemoteException("can not call method : "+method.getName(),e);
            }
		}
		
	}
	
	public static Object make(Object obj, Class inter)
	{
	    RemoteInvocationHandler handler = new RemoteInvocationHandler(obj);
	    
	    // The proxy implements only inter; calls to hashCode, equals and toString also reach
	    // invoke and are forwarded by name.
	    return Proxy.newProxyInstance(inter.getClassLoader(),
	            new Class[] {inter}, 
	            handler);
	}    
	
}
