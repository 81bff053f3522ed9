package com.miroto.eteam.util
