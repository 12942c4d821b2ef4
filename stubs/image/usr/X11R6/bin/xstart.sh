#!/bin/sh
# Sample X start script of the sample image.
exec xinit -- :0
