package com.drabenex.xmediator.core.infrastructure.dto

/** Entry of the legacy lists the backend still expects; they are always sent empty (TemporaryConstantsDto.EMPTY_LIST). */
class LegacyConfigEntryDto
