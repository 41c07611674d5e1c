package com.raltetor.svassist.core.model; public interface IEcElement {}
