package com.solrodor.app.data.repository
