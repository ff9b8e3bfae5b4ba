package com.solrodor.app.data.network
