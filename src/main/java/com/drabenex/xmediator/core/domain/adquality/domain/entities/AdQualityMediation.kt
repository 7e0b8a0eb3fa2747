package com.drabenex.xmediator.core.domain.adquality.domain.entities

/** Mediation SDK that delivered the monitored ad. */
enum class AdQualityMediation { MAX, LEVELPLAY, ADMOB, ADMANAGER }
