/*
 * Application base that builds an XML bean factory from a configuration resource and provides it
 * to IocActivity instances. Factories sit in a static map keyed by the configuration URL's path,
 * so instances with the same path share one factory while a holder counts attachments.
 * notifyActivityCreated builds the factory inline or on a background thread, then wires the
 * activity and runs its ready hook, on the main thread in the asynchronous case. Low memory or
 * termination detaches the factory, and it is disposed once the count reaches zero.
 */
package com.evrovan.map.mobile.utils.android.contr;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrovan.map.mobile.ioc.BeanFactory;
import com.evrovan.map.mobile.ioc.impl.XmlBeanFactory;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IocApplication extends Application {

	private static HashMap<String, BeanFactoryHolder> beanFactoryMap = new HashMap<String, BeanFactoryHolder>();

	private BeanFactory beanFactory;
	private URL conf;
	/**
	 * Bound to the main looper, so activity wiring and hooks run on the UI thread even when the
	 * factory was built on BeanFactoryCreator. The application's own onBeanFactoryReady is only
	 * invoked from this asynchronous path.
	 */
	private Handler beanFactoryReadyHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			onBeanFactoryReady();
			IocActivity activity = (IocActivity)msg.obj;
			if(activity != null){
				activity.autoWireBeans();
				activity.onBeanFactoryReady();
			}
		}
	};

	public IocApplication(URL conf) {
		this.conf = conf;
		if (conf == null) {
			throw new NullPointerException("conf can't be null for "
					+ this.getClass().getSimpleName());
		}
	}

	/**
	 * Class.getResource on the concrete subclass resolves a relative name within that subclass's
	 * package; a leading slash makes the name absolute.
	 */
	public IocApplication(String conf) {
		this.conf = this.getClass().getResource(conf);
		if (this.conf == null) {
			throw new NullPointerException("conf resource not found for "
					+ this.getClass().getSimpleName());
		}
	}

	/**
	 * If a factory already exists, createNow is ignored and the activity is wired at once.
	 * Otherwise, false returns right after starting the background build and leaves wiring to the
	 * handler.
	 */
	final void notifyActivityCreated(IocActivity activity, boolean createNow) {
		if (beanFactory == null) {
			if(!createNow){
				createBeanFactoryAsyn(activity);
				return;
			}
			else{
				createBeanFactory();
			}
		}
		activity.autoWireBeans();
		activity.onBeanFactoryReady();
	}

	/**
	 * Starts a new thread on each call and posts the message once the build finishes. The
	 * synchronized createBeanFactory rechecks the field, so racing threads still build at most
	 * once per instance.
	 */
	private final void createBeanFactoryAsyn(final IocActivity activity) {
		new Thread("BeanFactoryCreator"){
			public void run() {
				if(beanFactory == null){
					createBeanFactory();
				}
				Message msg = beanFactoryReadyHandler.obtainMessage();
				msg.obj = activity;
				beanFactoryReadyHandler.sendMessage(msg);
			};
		}.start();
	}

	protected void onBeanFactoryReady() {

	}

	// Factories are shared per configuration path and reference-counted.
	private synchronized void createBeanFactory() {
		if(conf == null)return;
		if (beanFactory == null) {
			// Example: the first instance with path /beans.xml finds no entry, builds a factory
			// and stores a holder with count 1. A second instance with the same path reuses that
			// factory and raises the count to 2.
			String path = conf.getPath();
			if (beanFactoryMap.containsKey(path)) {
				BeanFactoryHolder beanFactoryHolder = beanFactoryMap.get(path);
				beanFactoryHolder.count.incrementAndGet();
				beanFactory = beanFactoryHolder.factory;
			} else {
				beanFactory = new XmlBeanFactory(
						conf, "context",this);
				BeanFactoryHolder beanFactoryHolder = new BeanFactoryHolder();
				beanFactoryHolder.factory = beanFactory;
				beanFactoryHolder.count.incrementAndGet();
				beanFactoryMap.put(path, beanFactoryHolder);
			}
		}
	}

	public boolean isBeanFactoryCreated() {
		return beanFactory != null;
	}

	public Object getBean(String id) {
		return beanFactory == null ? null : beanFactory.getBean(id);
	}

	public <T> T getBean(String id, Class<T> pType) {
		return beanFactory == null ? null : beanFactory.getBean(id, pType);
	}

	/**
	 * Drops this instance's factory. Until the next notifyActivityCreated rebuilds or reattaches
	 * one, getBean returns null.
	 */
	public void onLowMemory() {
		super.onLowMemory();
		shutdownBeanFactory();
	};

	public void onTerminate() {
		super.onTerminate();
		shutdownBeanFactory();
	};

	private class BeanFactoryHolder {
		BeanFactory factory;
		AtomicInteger count = new AtomicInteger(0);
	}

	/**
	 * Decrements the shared count; at zero, it disposes the factory and removes the map entry, so
	 * a later build for that path starts fresh. Continuing the example, two shutdowns take the
	 * count from 2 to 1 to 0.
	 */
	private synchronized void shutdownBeanFactory() {
		if(beanFactory != null){
			beanFactory = null;
		}
		if(conf != null){
			String path = conf.getPath();
			BeanFactoryHolder beanFactoryHolder = beanFactoryMap.get(path);
			if (beanFactoryHolder != null) {
				int count = beanFactoryHolder.count.decrementAndGet();
				if (count == 0) {
					beanFactoryHolder.factory.dispose();
					beanFactoryHolder.factory = null;
					beanFactoryMap.remove(path);
				}
			}
		}
	}
}
