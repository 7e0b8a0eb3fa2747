package com.drabenex.xmediator.mediation.applovin.internal

/** Loader put on a disabled MAX adapter class: every lookup goes to the given parent, which cannot see the network SDK. */
internal class ForwardingClassLoader(parent: ClassLoader, val className: String) : ClassLoader(parent)
