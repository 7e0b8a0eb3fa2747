package com.drabenex.xmediator.core.utils.logging.service

/** Shared by the dependency container as the single place that builds loggers. */
internal class LoggersFactory
