package net.cachapa.libra.data.sync.withings
