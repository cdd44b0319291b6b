package com.tormerex.app.ui.activity.setting
